/*
 * Holds a customer's id, which is fixed at construction, plus name and address fields that are
 * filled in later. updateFields replaces all four address parts at once.
 */
package tj.avera.mi.models;

/**
 * The customer who is logged in or registered, with the address the server keeps for them.
 */
public class Customer {
    private int id;
    private String lastName, firstName;
    private String city, street, building, apartment;

    /**
     * Every field except id stays null until a setter or updateFields gives it a value.
     */
    public Customer(int id) {
        this.id = id;
    }

    /**
     * All four parts are overwritten together, and null values are stored as given.
     */
    public void updateFields(String city, String street, String building, String apartment) {
        this.city = city;
        this.street = street;
        this.building = building;
        this.apartment = apartment;
    }

    public int getId() { return id; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getCity() { return city; }
    public String getStreet() { return street; }
    public String getBuilding() { return building; }
    public String getApartment() { return apartment; }
}
