/*
 * Parses one raw prize string into lookup maps and display lists, then formats them for one or
 * both periods. The constructor keeps the text after the first '&' and parses it at once. Periods
 * are split on '#' and entries on '@'; the first entry of each period holds '/'-separated date
 * parts, and later entries are sorted by their first letter (a, b, c or d). Display getters take a
 * filter where "1" means the first period, "2" the second and "3" both. matchNumber looks up a
 * number and leaves the found text in matchedPrize for getMatchedPrize.
 */
package app.invoice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.common.Logger;

public class PrizeChecker {
	/**
	 * Keys and values both start with the period index, so "678" from period 1 is stored as
	 * "1678"; matchNumber reads the period from the value's first character.
	 */
	private final HashMap<String, String> abPrizeMap = new HashMap<String, String>();
	/**
	 * Filled from both c and d entries; a later entry with the same key overwrites an earlier one.
	 */
	private final HashMap<String, String> cdPrizeMap = new HashMap<String, String>();
	private final String prizeData;
	private String matchedPrize = "";
	
	private final List<String> headPrizes = new ArrayList<String>();
	private final List<String> specialPrizes = new ArrayList<String>();
	private final List<String> sevenDigitPrizes = new ArrayList<String>();
	private final List<String> extraSixPrizes = new ArrayList<String>();
	
	private final List<String> allNumbers = new ArrayList<String>();
	
	private String firstMonth = null;
	private String secondMonth = null;

	public PrizeChecker(final String invRawData) {
		// With no '&', indexOf returns -1, so the whole input is kept.
		prizeData = invRawData.substring(invRawData.indexOf("&") + 1);
		Logger.verbose("Prize", "prizeData : " + prizeData);
		parseData();
	}

	private void parseData() {
		final String[] monthPrizeArray = prizeData.split("#");
		int monthIndex = 1;
		for (String monthPrize : monthPrizeArray) {
			String[] prizeArray = monthPrize.split("@");
			String[] monthDate = prizeArray[0].split("/");
			// Date parts 1 and 2 are joined with a comma and the month character.
			String monthLabel = monthDate[1] + "," + monthDate[2] + "月";
			
			// Any period after the first writes secondMonth, so a third period would replace the
			// second's label.
			if (monthIndex == 1) {
				firstMonth = monthLabel;
			} else {
				secondMonth = monthLabel;
			}

			for (int i = 0; i < prizeArray.length; i++) {
				// Brackets are removed before the prefix checks, so bracketed entries are still
				// sorted by their letter.
				prizeArray[i] = prizeArray[i].replace("[", "");
				prizeArray[i] = prizeArray[i].replace("]", "");
				
				if (prizeArray[i].startsWith("a") || prizeArray[i].startsWith("b")) {
					// The last three characters form the lookup key, and the last eight the full
					// number shown.
					String code = prizeArray[i].substring(prizeArray[i].length() - 3);
					String prizeStr = "";
					if (prizeArray[i].startsWith("a")) {
						headPrizes.add(prizeArray[i].substring(prizeArray[i].length() - 8));
						prizeStr = "特別獎!8位數全相同中1000萬";
					} else {
						specialPrizes.add(prizeArray[i].substring(prizeArray[i].length() - 8));
						prizeStr = "特獎!8位數全相同中200萬";
					}
					
					String codePair = monthLabel + " " + prizeArray[i].substring(prizeArray[i].length() - 8) + prizeStr;
					Logger.verbose("Prize", "A/B -->" + code + "/" + codePair);
					abPrizeMap.put(monthIndex + code, monthIndex + codePair);
					
					allNumbers.add(code);
				} else if (prizeArray[i].startsWith("d")) {
					// The numbers after ':' are split on '/' and each is stored whole as its key,
					// not cut to three digits.
					String codes = prizeArray[i].substring(prizeArray[i].indexOf(":") + 1);
					String[] code = codes.split("/");
					for (String prizeNum : code) {
						String prizeStr = "中增開六獎200元!";
						String codePair = monthLabel + prizeStr;
						Logger.verbose("Prize", "C/D -->" + prizeNum + "/" + codePair);
						cdPrizeMap.put(monthIndex + prizeNum, monthIndex + codePair);
						
						allNumbers.add(prizeNum);
						extraSixPrizes.add(prizeNum);
					}
				} else if (prizeArray[i].startsWith("c")) {
					String codes = prizeArray[i].substring(prizeArray[i].indexOf(":") + 1);
					String[] code = codes.split("/");
					for (String prizeNum : code) {
						// Unlike d entries, each number is keyed by its last three digits and its
						// last eight digits go to sevenDigitPrizes.
						String codeKey = prizeNum.substring(prizeNum.length() - 3);
						String prizeStr = " 中200, 或頭獎 ~ 五獎";
						String codePair = monthLabel + " " + prizeNum.substring(prizeNum.length() - 8) + prizeStr;
						Logger.verbose("Prize", "E/F -->" + codeKey + "/" + codePair);
						cdPrizeMap.put(monthIndex + codeKey, monthIndex + codePair);
						
						allNumbers.add(codeKey);
						
						sevenDigitPrizes.add(prizeNum.substring(prizeNum.length() - 8));
					}
				}
			}
			
			// A marker is added after every period, including the last; getExtraSixPrizes relies
			// on it to tell periods apart.
			monthIndex++;
			// marks the end of a month's entries
			extraSixPrizes.add("xxx");
		}
	}
	
	/**
	 * matchNumber assigns matchedPrize on every lookup it finds, even when the filter then rejects
	 * it, so after a result of 3 this may hold a non-matching entry. Dropping the first character
	 * removes the period index.
	 */
	public String getMatchedPrize() {
		return matchedPrize.substring(1);
	}
	
	/**
	 * Reads the a entries: index 0 is the first period and index 1 the second; an unknown filter
	 * or too few entries leaves only the label.
	 */
	public String getSpecialPrize(String filter) {
		Logger.verbose("Prize", "prizeAArray.size : " + headPrizes.size());
		String count = "";
		switch (filter) {		
		case "1":
			if (headPrizes.size() > 0) {
				count = " " + headPrizes.get(0);
			}
			break;
		case "2":
			if (headPrizes.size() >= 2) {
				count = " " + headPrizes.get(1);
			}
			break;
		case "3":
			if (headPrizes.size() >= 2) {
				count = " " + headPrizes.get(0) + " " + headPrizes.get(1);
			}
			break;
		}
		return "特別獎" + count;
	}
	
	public String getSuffixCodes(String filter) {
		int start = 0;
		// Splits by count, so the halves line up with the periods only when both gave the same
		// number of codes.
		int half = allNumbers.size()/2;
		final StringBuilder sBuilder = new StringBuilder();
		final String codes;
		switch (filter) {
		case "1":
			for (int i = start; i < half; i++) {
				sBuilder.append(allNumbers.get(i));
				if (i != half - 1) {
					sBuilder.append(",");
				}
			}
			codes = sBuilder.toString();			
			break;
		case "2":
			for (int i = half; i < allNumbers.size(); i++) {
				sBuilder.append(allNumbers.get(i));
				if (i != allNumbers.size() - 1) {
					sBuilder.append(",");
				}
			}
			codes = sBuilder.toString();	
			break;
		case "3":
			for (int i = start; i < allNumbers.size(); i++) {
				sBuilder.append(allNumbers.get(i));
				if (i != allNumbers.size()- 1) {
					sBuilder.append(",");
				}
			}
			codes = sBuilder.toString();
			break;
		default:
			codes = "";
		}
		return "三碼 " + codes; 
	}
	
	/**
	 * Same layout as getSpecialPrize, but it reads the b entries.
	 */
	public String getFirstPrize(String filter) {
		String count = "";
		switch (filter) {
		case "1":
			if (specialPrizes.size() > 0) {
				count = " " + specialPrizes.get(0);
			}			
			break;
		case "2":
			if (specialPrizes.size() >= 2) { 
				count = " " + specialPrizes.get(1);
			}			
			break;
		case "3":
			if (specialPrizes.size() >= 2) {
				count = " " + specialPrizes.get(0) + " " + specialPrizes.get(1);
			}			
			break;
		}
		return "特獎" + count;
	}
	
	public String getHeadPrize(String filter) {
		String prizeN = "";
		String prize = "";
		try {
			switch (filter) {
			case "1":
				// Assumes three c numbers per period: indexes 0 to 2 belong to the first and 3 to
				// 5 to the second.
				if (sevenDigitPrizes.size() >= 3) {
					prize = " " + sevenDigitPrizes.get(0) + "/" + sevenDigitPrizes.get(1) + "/" + sevenDigitPrizes.get(2);
				}
				break;
			case "2":
				if (sevenDigitPrizes.size() >= 6) {
					prize = " " + sevenDigitPrizes.get(3) + "/" + sevenDigitPrizes.get(4) + "/" + sevenDigitPrizes.get(5);
				}
				break;
			case "3":
				if (sevenDigitPrizes.size() >= 6) {
					prize = " " + sevenDigitPrizes.get(0) + "/" + sevenDigitPrizes.get(1) + "/" + sevenDigitPrizes.get(2)
					+ "\n" + sevenDigitPrizes.get(3) + "/" + sevenDigitPrizes.get(4) + "/" + sevenDigitPrizes.get(5);
				}
				break;		
			}			
			prizeN = "頭獎";
		}catch (Exception e) {
			//do nothing
		} 	
		
		return prizeN + prize;
	}
	
	public String getExtraSixPrizes(String filter) {
		String countN = "";
		StringBuilder count = new StringBuilder();
		Logger.verbose("Prize", "prizeDArray.size() : " + extraSixPrizes.size());
		try {			
			switch (filter) {
			case "1":			
				for (int i = 0; i < extraSixPrizes.size(); i++) {
					if (extraSixPrizes.get(i).equals("xxx")) {
						break;
					}					
					count.append(" ");
					count.append(extraSixPrizes.get(i));
				}				
				break;
			case "2":
				// Stops one short to skip the trailing marker, then the greedy regex removes
				// everything up to the last marker left: " 111 222 xxx 333" becomes " 333".
				for (int i = 0; i < extraSixPrizes.size() - 1; i++) {
					count.append(" ");
					count.append(extraSixPrizes.get(i));
				}
				String firstMonth = count.toString().replaceAll(".+xxx", "");
				count = new StringBuilder(firstMonth);
				break;
			case "3":
				for (int i = 0; i < extraSixPrizes.size(); i++) {
					if (!extraSixPrizes.get(i).equals("xxx")) {
						count.append(" ");
						count.append(extraSixPrizes.get(i));
					}
				}
				break;			
			} 
			countN = "增開六獎";
		} catch (Exception e) {
			count = new StringBuilder();
			//do nothing
		}	
							
		return countN + count;
	}
	
	public String getMonthPrize(String filter) {
		String[] monthRawData = prizeData.split("#");
		// Needs both periods, each at least three characters long; otherwise, or for an unknown
		// filter, the fallback text is returned.
		if (monthRawData.length >= 2) {
			String[] firstMonthDate = monthRawData[0].split("/");
			String[] secondMonthDate = monthRawData[1].split("/");
			
			/** 
			 * "1": first period, "2": second period, "3": both periods
			 */		
			if (monthRawData[0].length() >= 3 && monthRawData[1].length() >= 3) {
				switch (filter) {
				case "1":
					return firstMonthDate[1] + "," + firstMonthDate[2] + "月 對獎";
				case "2":
					return secondMonthDate[1] + "," + secondMonthDate[2] + "月 對獎";
				case "3":
					// second period is listed first
					return secondMonthDate[1] + "," + secondMonthDate[2] + "," + firstMonthDate[1] + "," + firstMonthDate[2] + "月 對獎";
				}
			}
		}
		return "hi";
	}
	
	public String getMonthLabel(String filter) {		
		// Any filter other than "2", including "3" and null, gives the first period's label.
		if ("2".equals(filter)) {
			return "[" + secondMonth + "]" ;
		} else {
			return "[" + firstMonth + "]" ;
		}		
	}	

	/**
	 * Returns 1 for a c or d hit, 2 for an a or b hit, and 3 for none. It checks c/d before a/b
	 * and period 1 before period 2, and returns the first hit whose period matches the filter; "3"
	 * accepts either period. The number must equal the stored key: the last three digits for a, b
	 * and c entries, or the whole listed number for d entries.
	 */
	public int matchNumber(String number, String filter) {
		Logger.debug("Prize", "match(" + number + "/" + filter + ") invoked");
		if (cdPrizeMap.containsKey("1" + number)) {
			matchedPrize = cdPrizeMap.get("1" + number);
			if (matchedPrize != null) {
				if (matchedPrize.substring(0, 1).equals(filter)
						|| filter.equals("3")) {
					return 1;
				}
			}
		}
		if (cdPrizeMap.containsKey("2" + number)) {
			matchedPrize = cdPrizeMap.get("2" + number);
			if (matchedPrize != null) {
				if (matchedPrize.substring(0, 1).equals(filter)
						|| filter.equals("3")) {
					return 1;
				}
			}
		}
		if (abPrizeMap.containsKey("1" + number)) {
			matchedPrize = abPrizeMap.get("1" + number);
			if (matchedPrize != null) {
				if (matchedPrize.substring(0, 1).equals(filter)
						|| filter.equals("3")) {
					return 2;
				}
			}
		}
		if (abPrizeMap.containsKey("2" + number)) {
			matchedPrize = abPrizeMap.get("2" + number);
			if (matchedPrize != null) {
				if (matchedPrize.substring(0, 1).equals(filter)
						|| filter.equals("3")) {
					return 2;
				}
			}
		}
		return 3;
	}
}
