/*
 * Carries nine fields across Android component boundaries as a Parcelable: writeToParcel flattens
 * them in a fixed order, and CREATOR rebuilds an instance through the Parcel constructor, which
 * reads them back in that same order.
 */
package tj.avera.mi.intents;

import android.os.Parcel;
import android.os.Parcelable;

import tj.avera.mi.models.Product;

public class CartIntent implements Parcelable {
    private int id;
    private String login;
    private String code;
    private String barcode;
    private String firstName;
    private String lastName;
    private String middleName;
    private String password;
    private int access_role_id;

    /**
     * Does not read the product; every field keeps its default of 0 or null.
     */
    public CartIntent (Product product) {}

    public CartIntent(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel format: readFromParcel must read the same two ints and seven
        // strings in the same order, or every later value shifts into the wrong field.
        dest.writeInt(id);
        dest.writeString(login);
        dest.writeString(code);
        dest.writeString(barcode);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(middleName);
        dest.writeString(password);
        dest.writeInt(access_role_id);
    }
    public void readFromParcel(Parcel in) {
        this.id=in.readInt();
        this.login=in.readString();
        this.code=in.readString();
        this.barcode=in.readString();
        this.firstName=in.readString();
        this.lastName=in.readString();
        this.middleName=in.readString();
        this.password=in.readString();
        this.access_role_id=in.readInt();
    }

    /**
     * Android looks up this static field by name when unparcelling; newArray supplies typed arrays
     * for bulk reads.
     */
    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {
                @Override
                public CartIntent createFromParcel(Parcel in) {
                    return new CartIntent(in);
                }

                @Override
                public Object[] newArray(int size) {
                    return new CartIntent[size];
                }
            };
}
