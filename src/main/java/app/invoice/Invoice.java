/*
 * Models a receipt invoice: setters take raw fields such as a ten-character number, a
 * seven-character ROC date string or a hex total, and getters derive the year, period, period
 * label, formatted dates and prize text from them. setNumber fills yearCode and periodCode from
 * the number's two-letter prefix. getYear and getPeriod use those values when present and
 * otherwise fall back to slices of rocDate, so a recognised prefix overrides what the date says.
 * toMap flattens the invoice into string-keyed values. writeToParcel and the Parcel constructor
 * must move the same fields in the same order, and only those fields survive a round trip.
 */
package app.invoice;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Invoice implements Parcelable {

    /**
     * Set only by setNumber from the number prefix; when non-null, getYear returns it instead of
     * the year taken from rocDate.
     */
    private String yearCode = null;
    /**
     * Odd month code set by setNumber; getPeriod returns it ahead of the month slice of rocDate.
     */
    private String periodCode = null;
    /**
     * rocDate holds a three-digit ROC year, a two-digit month and a two-digit day, e.g. "1110315",
     * which is the layout setRocDate parses.
     */
    private String rocDate=null, number = null, source = null, sellerNumber = null, remark = null, serial = null, memo = null, reserved2 = null, qrCode = null, randomCode = null, storeId = null;
    private Date date = null;
    /**
     * prize is a result code that getPrizeText turns into text; -1 and -2 have their own messages.
     */
    private int total = 0, prize = 0;


    private String reserved = null, storeName = null;
    private int reserved3   = 0;
    private List<Object> items = null;

    public Invoice() {
        super();
    }

    public HashMap<String, Object> toMap()
    {
        // Every string value falls back to "" when its getter returns null, so consumers never see
        // null there; bType and bWin are fixed, and bSection carries the period label such as
        // "11104".
        HashMap<String, Object> map = new HashMap<>();
        map.put("bStoreID", (getStoreId() == null) ? "" : getStoreId());
        map.put("bStoreName", (getStoreName() == null) ? "" : getStoreName());
        map.put("bTotal", getTotal());
        map.put("bType", "其他");
        map.put("bWin", "");
        map.put("bSection", (getPeriodLabel() == null) ? "" : getPeriodLabel());
        map.put("bSellerNumber", (getSellerNumber() == null) ? "" : getSellerNumber());
        map.put("bRandom", (getRandomCode() == null) ? "" : getRandomCode());
        map.put("bPurchaseDate", (getDateString() == null) ? "" : getDateString());
        map.put("bQrCode", (getQrCode() == null) ? "" : getQrCode());
        map.put("bNumber", (getNumber() == null) ? "" : getNumber());
        map.put("bFrom", (getSource() == null) ? "" : getSource());
        return map;
    }

    public void setTotal(int total)
    {
        this.total = total;
    }

    public void setTotalHex(String total_hex)
    {
        try
        {
            // Base-16 parse: "1F4" sets 500. A null or non-hex string makes parseInt throw, the
            // catch swallows it, and total keeps its previous value.
            setTotal(Integer.parseInt(total_hex, 16));
        }
        catch (Exception ex)
        {
            // invalid hex: keep the current total
        }
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public void setNumber(String number)
    {
        this.number = number;

        // the two-letter prefix of the number determines year and period
        String character = getLetters();
        Log.e("Invoice", "character : " + character);
        // A number that is not exactly ten characters gives a null prefix. That case, and a prefix
        // found in none of the lists, both leave yearCode and periodCode as they were, so values
        // from an earlier number can remain.
        if (character != null) {
            // Each list holds space-separated two-letter prefixes, so contains can only match a
            // whole token; branches are tried in order and the first hit wins. Example:
            // "XM12345678" has prefix "XM", misses the first list, hits the second, and gets year
            // "111", period "03".
            if ("VK VL VM VN VP VQ VR VS VT VU VV VW VX VY VZ WA WB WC WD WE WF WG WH WJ WK WL WM WN WP WQ WR WS WT WU WV WW WX WY WZ XA XB XC XD XE XF XG XH XJ XK XL".contains(character)) {
                yearCode = "111";
                periodCode = "01";
            } else if ("XM XN XP XQ XR XS XT XU XV XW XX XY XZ YA YB YC YD YE YF YG YH YJ YK YL YM YN YP YQ YR YS YT YU YV YW YX YY YZ ZA ZB ZC ZD ZE ZF ZG ZH ZJ ZK ZL ZM ZN".contains(character)) {
                yearCode = "111";
                periodCode = "03";
            } else if ("ZP ZQ ZR ZS ZT ZU ZV ZW ZX ZY ZZ AA AB AC AD AE AF AG AH AJ AK AL AM AN AP AQ AR AS AT AU AV AW AX AY AZ BA BC BD BE BF BG BH BJ BK BL BM BN BP BQ BR".contains(character)) {
                yearCode = "111";
                periodCode = "05";
            } else if ("BS BT BU BV BW BX BY BZ CA CB CC CD CE CF CG CH CJ CK CL CM CN CP CQ CR CS CT CU CV CW CX CY CZ DA DB DC DD DE DF DG DH DJ DK DL DM DN DP DQ DR DS DT".contains(character)) {
                yearCode = "111";
                periodCode = "07";
            } else if ("DU DV DW DX DY DZ EA EB EC ED EE EF EG EH EJ EK EL EM EN EP EQ ER ES ET EU EV EW EX EY EZ FA FB FC FD FE FF FG FH FJ FK FL FM FN FP FQ FR FS FT FU FV".contains(character)) {
                yearCode = "111";
                periodCode = "09";
            } else if ("FW FX FY FZ GA GB GC GD GE GF GG GH GJ GK GL GM GN GP GQ GR GS GT GU GV GW GX GY GZ HA HB HC HD HE HF HG HH HJ HK HL HM HN HP HQ HR HS HT HU HV HW HX".contains(character)) {
                yearCode = "111";
                periodCode = "11";
            } else if ("MS MT MU MV MW MX MY MZ NA NB NC ND NE NF NG NH NJ NK NL NM NN NP NQ NR NS NT NU NV NW NX NY NZ PA PB PC PD PE PF PG PH PJ PK PL".contains(character)) {
                yearCode = "110";
                periodCode = "05";
            } else if ("PM PN PP PQ PR PS PT PU PV PW PX PY PZ QA QB QC QD QE QF QG QH QJ QK QL QM QN QP QQ QR QS QT QU QV QW QX QY QZ RA RB RC RD RE RF".contains(character)) {
                yearCode = "110";
                periodCode = "07";
            } else if ("RG RH RJ RK RL RM RN RP RQ RR RS RT RU RV RW RX RY RZ SA SB SC SD SE SF SG SH SJ SK SL SM SN SP SQ SR SS ST SU SV SW SX SY SZ TA".contains(character)) {
                yearCode = "110";
                periodCode = "09";
            } else if ("TB TC TD TE TF TG TH TJ TK TL TM TN TP TQ TR TS TT TU TV TW TX TY TZ UA UB UC UD UE UF UG UH UJ UK UL UM UN UP UQ UR US UT UU UV".contains(character)) {
                yearCode = "110";
                periodCode = "11";
            }
        }
    }

    public void setQrCode(String qrCode)
    {
        this.qrCode = qrCode;
    }

    public void setRandomCode(String randomCode)
    {
        this.randomCode = randomCode;
    }

    public void setSellerNumber(String sellerNumber)
    {
        this.sellerNumber = sellerNumber;
    }

    public void setRocDate(String rocDate)
    {
        this.rocDate = rocDate;
        // rocDate must be at least seven characters or substring throws
        // StringIndexOutOfBoundsException, and null throws NullPointerException. The raw string is
        // stored before parsing, so it stays set even when parsing fails.
        String rocYear = rocDate.substring(0, 3);
        String rocMonth = rocDate.substring(3, 5);
        String rocDay = rocDate.substring(5, 7);
        // If any part is not all digits, the date update is skipped and date keeps its previous
        // value.
        if (rocYear.matches("^\\d{3}$") && rocMonth.matches("^\\d{2}$") && rocDay.matches("^\\d{2}$")) {
            // ROC year + 1911 gives the Gregorian year
            int year = Integer.parseInt(rocYear) + 1911;
            // Calendar months are zero-based, so "03" becomes 2. Example: "1110315" gives year
            // 2022, month index 2, day 15.
            int month = Integer.parseInt(rocMonth) - 1;
            int day = Integer.parseInt(rocDay);
            // getInstance starts from the current time and set(y, m, d) changes only the date
            // fields, so the stored Date keeps the hour, minute, second and millisecond of the
            // call.
            final Calendar c = Calendar.getInstance();
            c.set(year, month, day);
            setDate(c.getTime());
        }
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    public void setPrize(int prize)
    {
        this.prize = prize;
    }

    public int getTotal()
    {
        return total;
    }

    public String getSource()
    {
        return source;
    }

    public String getLetters()
    {
        // Only a number of exactly ten characters yields the two-letter prefix; any other length,
        // or null, returns null.
        if (number != null && number.length() == 10) {
            return number.substring(0, 2);
        }

        return null;
    }

    public String getRocMonth()
    {
        String month = null;
        if (rocDate != null) {
            // Takes the two characters at indexes 5 and 6 of rocDate and returns them only if both
            // are digits; throws if rocDate is shorter than seven characters.
            month = rocDate.substring(5, 7);
            if (month.matches("^\\d{2}$")) {
                return month;
            }
        }
        return null;
    }

    public String getNumberDigits()
    {
        if (number != null && number.length() == 10) {
            // The eight characters after the prefix must all be digits, e.g. "XM12345678" gives
            // "12345678".
            String digits = number.substring(2);
            if (digits.matches("^\\d{8}$")) {
                return digits;
            }
        }
        return null;
    }

    public String getPeriod()
    {
        // A period from the number prefix wins; otherwise the month slice (indexes 3 and 4) of
        // rocDate is used when it is two digits.
        if (periodCode != null) {
            return periodCode;
        }

        String month = null;
        if (rocDate != null) {
            month = rocDate.substring(3, 5);
            if (month.matches("^\\d{2}$")) {
                return month;
            }
        }
        return null;
    }

    public String getNumber()
    {
        return this.number;
    }

    /**
     * Maps any month to the even closing month of its two-month period and prefixes the year.
     * Example: year "111" with period "03" gives "11104". Without a period it returns null.
     */
    public String getPeriodLabel()
    {
        String label = "12";
        if (getPeriod() == null) {
            return null;
        }
        switch(getPeriod()) {
            case "03":
            case "04":
                label = "04";
            break;

            case "05":
            case "06":
                label = "06";
            break;

            case "07":
            case "08":
                label = "08";
            break;

            case "09":
            case "10":
                label = "10";
            break;

            case "11":
            case "12":
                label = "12";
            break;

            case "01":
            case "02":
            default:
                label = "02";
            break;
        }

        // If getYear returns null, string concatenation yields the text "null" followed by the
        // label.
        return getYear() + label;
    }

    public String getQrCode()
    {
        return qrCode;
    }

    public String getRandomCode()
    {
        return randomCode;
    }

    public String getSellerNumber()
    {
        return sellerNumber;
    }

    public String getStoreId()
    {
        return storeId;
    }

    public String getStoreName()
    {
        return storeName;
    }

    public Date getDate()
    {
        return date;
    }

    public String getChineseMonthDay()
    {
        if (date != null) {
            // Formats month and day as two digits each with Chinese suffixes, e.g. "03月15日"; a new
            // formatter is created on each call.
            return new SimpleDateFormat("MM月dd日", Locale.TAIWAN).format(date);
        }

        return null;
    }

    public String getDateString()
    {
        if (date != null) {
            // Gives e.g. "2022-03-15"; toMap stores this value as bPurchaseDate.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN).format(date);
        }
        return null;
    }

    public int getPrize()
    {
        return prize;
    }

    public String getPrizeText()
    {
        String month = "";
        String message = "";
        Date date = this.getDate();
        int invMonth = 0;

        final  Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }

        // Requires a period: parseInt throws NumberFormatException when getPeriod returns null.
        invMonth = Integer.parseInt(getPeriod());
        Log.v("invoice", "invoice.month --> " + invMonth);
        // Turns any month into its two-month span. An even month such as 4 gives "3,4月"; for an
        // odd month the post-increment prints the month before bumping it, so 3 also gives "3,4月".
        if (invMonth % 2 == 0) {
            month = (invMonth - 1) + "," + invMonth + "月";
            Log.v("invoice", "prefix1 : " + month);
        } else {
            month = invMonth++ + "," + invMonth + "月";
            Log.v("invoice", "prefix2 : " + month);
        }

        // Codes 1 and 3 through 10 name a win. -2 and -1 give fixed messages without the month
        // prefix. Any other code, including 0 and 2, reports no win.
        switch (prize)
        {
            case 1:
                message = month + "中增開六獎 2 百元";
            break;

            case 3:
                message = month + "中六獎 2 百元";
            break;

            case 4:
                message = month + "中五獎 1 千元";
            break;

            case 5:
                message = month + "中四獎 4 千元";
            break;

            case 6:
                message = month + "中三獎 1 萬元";
            break;

            case 7:
                message = month + "中二獎 4 萬元";
            break;

            case 8:
                message = month + "中頭獎 20 萬元";
            break;

            case 9:
                message = month + "中特獎 200 萬元";
            break;

            case 10:
                message = month + "中特別獎1,000 萬元";
            break;

            case -2:
                message = "過期發票";
            break;

            case -1:
                message = "尚未開獎";
            break;

            case 0:
            default:
                message = month + "沒中...";
            break;
        }
        return message;
    }

    public String getYear()
    {
        // yearCode from the number prefix takes priority over the first three characters of
        // rocDate.
        if (yearCode != null) {
            return yearCode;
        }

        String year = null;
        if (rocDate != null) {
            year = rocDate.substring(0, 3);
            if (year.matches("^\\d{3}$")) {
                return year;
            }
        }
        return null;
    }

    public boolean isComplete()
    {
        // Needs eight digits after the prefix of a ten-character number, a parsed date, a year, a
        // period and a two-digit slice at indexes 5 and 6 of rocDate; if rocDate is non-null but
        // shorter than seven characters, getRocMonth throws.
        if (getNumberDigits() != null && getDate() != null && getYear() != null && getPeriod() != null && getRocMonth() != null) {
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in Invoice(Parcel) exactly. yearCode and
        // periodCode are not written because the reading constructor rebuilds them through
        // setNumber.
        dest.writeString(rocDate);
        dest.writeString(number);
        // A null date is written as -1 and read back as null.
        dest.writeLong(date != null ? date.getTime() : -1);
        dest.writeString(source);
        dest.writeString(sellerNumber);
        dest.writeString(remark);
        dest.writeString(serial);
        dest.writeInt(total);
        dest.writeString(memo);
        dest.writeString(reserved2);
        dest.writeInt(prize);
        dest.writeString(randomCode);
        dest.writeString(qrCode);
        dest.writeString(storeId);
        dest.writeString(storeName);
    }

    public static final Parcelable.Creator<Invoice> CREATOR = new Parcelable.Creator<Invoice>() {
        @Override
        public Invoice createFromParcel(Parcel source) {
            return new Invoice(source);
        }

        @Override
        public Invoice[] newArray(int size) {
            return new Invoice[size];
        }
    };

    protected Invoice(Parcel in) {

        // Every field is reset before reading; reserved, reserved3 and items are never parceled
        // and keep these values.
        yearCode = null;
        periodCode = null;
        rocDate = null;
        number = null;
        date = null;
        source = null;
        sellerNumber = null;
        remark = null;
        serial = null;
        total = 0;
        memo = null;
        reserved2 = null;
        prize = 0;
        randomCode = null;
        qrCode = null;
        storeId = null;
        storeName = null;


        reserved = null;
        reserved3   = 0;
        items = null;

        this.rocDate = in.readString();
        // setNumber recomputes yearCode and periodCode from the prefix instead of reading them
        // from the parcel.
        setNumber(in.readString());
        long tmpDate = in.readLong();
        // date is restored directly rather than re-derived from rocDate, so its time of day
        // survives the round trip.
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
        this.source = in.readString();
        this.sellerNumber = in.readString();
        this.remark = in.readString();
        this.serial = in.readString();
        this.total = in.readInt();
        this.memo = in.readString();
        this.reserved2 = in.readString();
        this.prize = in.readInt();
        this.randomCode = in.readString();
        this.qrCode = in.readString();
        this.storeId = in.readString();
        this.storeName = in.readString();
    }
}
