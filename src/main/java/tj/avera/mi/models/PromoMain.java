/*
 * Holds one promotion entry with an id parsed from text, a title, content and a link; num has no
 * setter and stays 0.
 */
package tj.avera.mi.models;

public class PromoMain {
    private int num;

    private int id;
    private String title, content, link;

    public int getNum() {
        return num;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public PromoMain(String _id, String _title, String _content, String _link) {
        // Non-numeric or null text throws NumberFormatException.
        id = Integer.parseInt(_id);
        title = _title;
        content = _content;
        link = _link;
    }
}
