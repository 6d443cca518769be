/*
 * Holds a name, value and category as strings. They are empty by default and read-only after
 * construction.
 */
package DalroTro;

public class Property extends BaseEntry {

    private String name = "";
    private String value = "";
    private String category = "";


    public Property() {
    }

    public Property(String name, String value) {
        this(name, value, "");
    }

    public Property(String name, String value, String category) {
        this.name = name;
        this.value = value;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getValue() {
        return value;
    }

    /**
     * Formats as {[category]name=value}: with no category it reads {[]name=value}.
     */
    @Override
    public String toString() {
        return "{[" + category + "]" + name + "=" + value + "}";
    }

}
