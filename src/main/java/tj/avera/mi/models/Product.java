/*
 * Product record built mostly from strings, where an empty string or the text null means absent;
 * the constructor parses numbers, applies defaults and precomputes whether the sale price matches
 * retail and how much is saved. Extra pictures, description and composition can be set later
 * through setters, and the getters only return stored values.
 */
package tj.avera.mi.models;

public class Product {
    final String TAG = getClass().getName();

    // Product properties
    private int id;
    private int num;
    private String name;
    private double price;
    private double retailPrice;
    private String unit;
    private String picture;
    private String pic2;
    private String pic3;
    private String thumb;
    private String thumb2;
    private String thumb3;
    private String manufacturer;
    private String description;
    private String composition;
    private String multipleDiscount;
    private double packQty;
    private Double storageQty;
    /**
     * Set only by the string constructor; the three-argument constructor leaves them false and 0.
     */
    public boolean PricesMatch;
    public double PriceSavings;

    // Constructor(s)
    public Product(int p_id, String p_name, double p_price) {
        id = p_id;
        name = p_name;
        price = p_price;
    }
    public Product(String
                           p_id,
                   String p_name,
                   String p_price,
                   String p_retailPrice,
                   String p_manufacturer,
                   String p_description,
                   String p_packQty,
                   String p_unit,
                   String p_multipleDiscount,
                   String p_picture,
                   String p_thumb,
                   String p_storageQty)
    {
        // Every argument must be non-null, since equals is called on each; id and retail price are
        // parsed without the empty/null guard, so non-numeric text there throws
        // NumberFormatException.
        id = Integer.parseInt(p_id);
        name = p_name;
        retailPrice = Double.parseDouble(p_retailPrice);
        // A missing sale price falls back to retail, which makes PricesMatch true and PriceSavings
        // 0.
        price = !p_price.equals("") && !p_price.equals("null") ? Double.parseDouble(p_price) : retailPrice;
        PricesMatch = price == retailPrice;
        // Savings are clamped at zero and rounded to cents: retail 12.5 and price 10 give 2.5,
        // while a price above retail gives 0.
        PriceSavings = retailPrice - price > 0 ? Math.round((retailPrice - price) * 100) / 100d : 0;
        manufacturer = !p_manufacturer.equals("") && !p_manufacturer.equals("null") ? p_manufacturer : null;
        description = !p_description.equals("") && !p_description.equals("null") ? p_description : null;
        multipleDiscount = !p_multipleDiscount.equals("") && !p_multipleDiscount.equals("null") ? p_multipleDiscount : null;
        picture = !p_picture.equals("") && !p_picture.equals("null") ? p_picture : null;
        thumb = !p_thumb.equals("") && !p_thumb.equals("null") ? p_thumb : null;
        // Pack quantity defaults to 1 and unit to шт when absent, while storage quantity stays
        // null, so callers can tell unknown stock from zero.
        packQty = !p_packQty.equals("") && !p_packQty.equals("null") ? Double.parseDouble(p_packQty) : 1;
        unit = !p_unit.equals("") && !p_unit.equals("null") ? p_unit : "шт";
        storageQty = !p_storageQty.equals("") && !p_storageQty.equals("null") ? Double.parseDouble(p_storageQty) : null;
    }

    // Setters
    public void setPic2(String val) { pic2 = val; }
    public void setThumb2(String val) { thumb2 = val; }
    public void setPic3(String val) { pic3 = val; }
    public void setThumb3(String val) { thumb3 = val; }
    public void setDescription(String val) { description = val; }
    public void setComposition(String val) { composition = val; }

    // Getters
    public int getNum() { return num; }
    public int getId() { return id; }
    public String getName() { return name; }
    public double getPrice() { return price; }
    public double getRetailPrice() { return retailPrice; }
    public String getUnit() { return unit; }
    public String getPicture() { return picture; }
    public String getThumb() { return thumb; }
    public String getPic2() { return pic2; }
    public String getThumb2() { return thumb2; }
    public String getPic3() { return pic3; }
    public String getThumb3() { return thumb3; }
    public String getManufacturer() { return manufacturer; }
    public String getDescription() { return description; }
    public String getComposition() { return composition; }
    public String getMultipleDiscount() { return multipleDiscount; }
    public double getPackQty() { return packQty; }
    public Double getStorageQty() { return storageQty; }

}
