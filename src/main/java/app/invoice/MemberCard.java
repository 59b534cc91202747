/*
 * Holds a card's name, icon, code, barcode and display color and passes it between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor move name, color, icon and
 * code in that order; barcode is not written, so a card rebuilt from a Parcel has a null barcode.
 * createTableSql returns the SQLite statement for a matching table.
 */
package app.invoice;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class MemberCard implements Parcelable {

    private String name = null, icon = null, code = null, barcode = null;
    private int color = 0;

    public MemberCard()
    {
         super();

    }

    public String getCode()
    {
        return code;
    }

    public String getBarcode()
    {
        return barcode;
    }

    public int getColor()
    {
        return color;
    }

    public String getIcon()
    {
        return icon;
    }

    public String getName()
    {
        return name;
    }

    public void setCode(String code)
    {
         this.code = code;
    }

    public void setBarcode(String barcode)
    {
        this.barcode = barcode;
    }

    public void setColor(int color)
    {
        this.color = color;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in MemberCard(Parcel).
        dest.writeString(this.name);
        dest.writeInt(this.color);
        dest.writeString(this.icon);
        dest.writeString(this.code);
    }

    public MemberCard(String code) {
        // Defaults for a card known only by its code: a fixed name, red color and a bundled icon
        // file name; barcode stays null.
        this.setName("會員卡");
        this.setCode(code);
        this.setColor(Color.RED);
        this.setIcon("storedefault0.png");
    }

    protected MemberCard(Parcel in) {
        this.name = in.readString();
        this.color = in.readInt();
        this.icon = in.readString();
        this.code = in.readString();
    }

    public static String createTableSql()
    {
        // IF NOT EXISTS makes repeated calls harmless. NAME and CODE reject nulls, and the table
        // has no barcode column.
        return "CREATE TABLE IF NOT EXISTS MemberCard (NAME TEXT NOT NULL, CODE TEXT NOT NULL, ICON TEXT, COLOR numeric)";
    }

    public static final Parcelable.Creator<MemberCard> CREATOR = new Parcelable.Creator<MemberCard>() {
        @Override
        public MemberCard createFromParcel(Parcel source) {
            return new MemberCard(source);
        }

        @Override
        public MemberCard[] newArray(int size) {
            return new MemberCard[size];
        }
    };
}
