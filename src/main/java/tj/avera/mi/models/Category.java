package tj.avera.mi.models;

/**
 * A product category; the id is null when the server has no category for a main-page slot.
 */
public class Category {
    private Integer id;
    private String name;

    public Category(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() { return id; }
    public String getName() { return name; }
}
