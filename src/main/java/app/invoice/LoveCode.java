/*
 * Holds a name, code, optional short name and a used flag as a mutable bean, and carries them
 * between Android components through a Parcel. writeToParcel and the Parcel constructor must
 * handle the four fields in the same order. getCreateTableSql gives the PublicLoveCode table,
 * whose columns mirror these fields.
 */
package app.invoice;

import android.os.Parcel;
import android.os.Parcelable;

public class LoveCode implements Parcelable {
	private String name = null;
	private String code = null;
	private String shortName = null;
	private boolean used = false;

	public LoveCode() {
		// do nothing
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getShortName() {
		return shortName;
	}

	public boolean isUsed() {
		return used;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes must match the reads in LoveCode(Parcel); a field left null
		// travels as null and reads back as null.
		dest.writeString(name);
		dest.writeString(code);
		dest.writeString(shortName);
		// The flag travels as one byte, 1 or 0, and the constructor treats any nonzero byte as
		// true.
		dest.writeByte((byte) (used ? 1 : 0));
	}

	public static String getCreateTableSql() {
		StringBuilder builder = new StringBuilder();
		// IF NOT EXISTS lets this statement run on every database open without failing once the
		// table exists; IS_USED keeps the flag as 0 or 1.
		builder.append("CREATE TABLE IF NOT EXISTS PublicLoveCode (");
		builder.append("NAME TEXT NOT NULL, ");
		builder.append("CODE TEXT NOT NULL, ");
		builder.append("SHORT_NAME TEXT, ");
		builder.append("IS_USED INTEGER DEFAULT 0)");
		return builder.toString();
	}

	protected LoveCode(Parcel in) {
		name = in.readString();
		code = in.readString();
		shortName = in.readString();
		used = in.readByte() != 0;
	}

	/**
	 * Android finds this field by the name CREATOR to rebuild instances, so it must stay public,
	 * static and final.
	 */
	public static final Creator<LoveCode> CREATOR = new Creator<LoveCode>() {
		@Override
		public LoveCode createFromParcel(Parcel source) {
			return new LoveCode(source);
		}

		@Override
		public LoveCode[] newArray(int size) {
			return new LoveCode[size];
		}
	};
}
