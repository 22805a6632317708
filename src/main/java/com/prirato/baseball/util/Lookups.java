/*
 * Static lookup tables and device helpers. Each table method builds a new map or list on every
 * call, so callers may change the result without affecting later calls. getDeviceName and
 * getDeviceUDID read platform values (Build fields, TelephonyManager) and turn them into a display
 * string or an identifier. getResId resolves a static int field on a given class by name through
 * reflection.
 */
package com.prirato.baseball.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.prirato.baseball.model.Team;
import com.prirato.baseball.model.TeamList;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class Lookups {
	/**
	 * Upper-cases only the first character and leaves the rest as is, so "maker" becomes "Maker"
	 * and "mAKER" becomes "MAKER". Null or empty input gives "" rather than null.
	 */
	private static String capitalize(String s) {
	    if (s == null || s.length() == 0) return "";

	    final char first = s.charAt(0);

	    // Input that already starts with a capital is returned as the same string, with no
	    // concatenation.
	    if (Character.isUpperCase(first)) return s;
	    else return Character.toUpperCase(first) + s.substring(1);
	}
	
	/**
	 * Builds a fresh TeamList of 30 teams, each pairing a fixed GUID-style identifier with a
	 * display name, added in alphabetical order of name.
	 */
	public static TeamList getAllTeams() {
		TeamList teams = new TeamList();
			
		teams.add(new Team("4F735188-37C8-473D-AE32-1F7E34CCF892", "Angels"));
		teams.add(new Team("EB21DADD-8F10-4095-8BF3-DFB3B779F107", "Astros"));
		teams.add(new Team("27A59D3B-FF7C-48EA-B016-4798F560F5E1", "Athletics"));
		teams.add(new Team("1D678440-B4B1-4954-9B39-70AFB3EBBCFA", "Blue Jays"));
		teams.add(new Team("12079497-E414-450A-8BF2-29F91DE646BF", "Braves"));
		teams.add(new Team("DCFD5266-00CE-442C-BC09-264CD20CF455", "Brewers"));
		teams.add(new Team("44671792-DC02-4FDD-A5AD-F5F17EDAA9D7", "Cardinals"));
		teams.add(new Team("55714DA8-FCAF-4574-8443-59BFB511A524", "Cubs"));
		teams.add(new Team("25507BE1-6A68-4267-BD82-E097D94B359B", "Diamondbacks"));
		teams.add(new Team("EF64DA7F-CFAF-4300-87B0-9313386B977C", "Dodgers"));
		teams.add(new Team("A7723160-10B7-4277-A309-D8DD95A8AE65", "Giants"));
		teams.add(new Team("80715D0D-0D2A-450F-A970-1B9A3B18C7E7", "Indians"));
		teams.add(new Team("43A39081-52B4-4F93-AD29-DA7F329EA960", "Mariners"));
		teams.add(new Team("03556285-BDBB-4576-A06D-42F71F46DDC5", "Marlins"));
		teams.add(new Team("F246A5E5-AFDB-479C-9AAA-C68BEEDA7AF6", "Mets"));
		teams.add(new Team("D89BED32-3AEE-4407-99E3-4103641B999A", "Nationals"));
		teams.add(new Team("75729D34-BCA7-4A0F-B3DF-6F26C6AD3719", "Orioles"));
		teams.add(new Team("D52D5339-CBDD-43F3-9DFA-A42FD588B9A3", "Padres"));
		teams.add(new Team("2142E1BA-3B40-445C-B8BB-F1F8B1054220", "Phillies"));
		teams.add(new Team("481DFE7E-5DAB-46AB-A49F-9DCC2B6E2CFD", "Pirates"));
		teams.add(new Team("D99F919B-1534-4516-8E8A-9CD106C6D8CD", "Rangers"));
		teams.add(new Team("BDC11650-6F74-49C4-875E-778AEB7632D9", "Rays"));
		teams.add(new Team("93941372-EB4C-4C40-ACED-FE3267174393", "Red Sox"));
		teams.add(new Team("C874A065-C115-4E7D-B0F0-235584FB0E6F", "Reds"));
		teams.add(new Team("29DD9A87-5BCC-4774-80C3-7F50D985068B", "Rockies"));
		teams.add(new Team("833A51A9-0D84-410F-BD77-DA08C3E5E26E", "Royals"));
		teams.add(new Team("575C19B7-4052-41C2-9F0A-1C5813D02F99", "Tigers"));
		teams.add(new Team("AA34E0ED-F342-4EC6-B774-C79B47B60E2D", "Twins"));
		teams.add(new Team("47F490CD-2F58-4EF7-9DFD-2AD6BA6C1AE8", "WIN PLAYe Sox"));
		teams.add(new Team("A09EC676-F887-43DC-BBB3-CF4BBAEE9A18", "Yankees"));

		return teams;
	}
	
    /**
     * Avoids repeating the maker when the model already begins with it. With manufacturer "maker"
     * and model "maker Z" the result is "Maker Z" (the model alone, capitalized), and model "Z"
     * gives "Maker Z" as well. The prefix test is case-sensitive, so manufacturer "Maker" with
     * model "maker Z" takes the second branch and gives "Maker maker Z".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    
    /**
     * Asks the telephony service for the device identifier and returns a fixed fallback string
     * when the identifier is null or, after trimming, equals the fixed comparison string. Callers
     * therefore always receive a non-null value.
     */
    public static String getDeviceUDID(Context context) {
		String deviceId = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

		if ((deviceId == null)
				|| (deviceId.trim()
						.equalsIgnoreCase("000000000000000".trim()))) {
			deviceId = "1234567891011121314151617999";
		}
		
		return deviceId;
    }

    /**
     * Maps pick status codes -2 through 3 to display labels, several split over two lines with
     * "\n". Code -1 is put twice and the later put replaces the earlier, so -1 reads
     * "Pick\nCanceled" and the map holds six entries.
     */
    public static Map<Integer, String> getPickStatusLabel() {
    	Map<Integer, String> statuses = new HashMap<Integer, String>();
    	
    	statuses.put(2, "At\nBat");
    	statuses.put(0, "In\nField");
    	statuses.put(-1, "Canceled");
    	statuses.put(3, "Completed");
    	statuses.put(-1, "Pick\nCanceled");
    	statuses.put(1, "On\nDeck");
    	statuses.put(-2, "Removed");
    	
    	return statuses;
    }
    
    /**
     * Returns the value of the static int field named variableName on class c. Field.getInt
     * ignores its object argument for a static field. Any failure (no such field, a non-int or
     * inaccessible field, or an instance field, since the Field object passed is not an instance
     * of c) prints the stack trace and yields 0, so 0 also means not found.
     */
    public static int getResId(String variableName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } 
    }

    /**
     * Maps two-letter pitch type codes to display names. Lookups are case-sensitive, and an
     * unlisted code gets null.
     */
    public static Map<String, String> getPitchTypes() {
    	HashMap<String, String> types = new HashMap<String, String>();
    	
    	types.put("CH", "Changeup");
    	types.put("CT", "Cutter");
    	types.put("CU", "Curveball");
    	types.put("FA", "Fastball");
    	types.put("FO", "Forkball");
    	types.put("IB", "Int. Ball");
    	types.put("KN", "Knuckleball");
    	types.put("OT", "Other");
    	types.put("PI", "Pitchout");
    	types.put("SC", "Screwball");
    	types.put("SI", "Sinker");
    	types.put("SL", "Slider");
    	types.put("SP", "Splitter");
    	
    	return types;
    }
    
    /**
     * Maps pitch result codes to a few broad labels (IN PLAY, BALL, STRIKE, FOUL, OUT, ERROR,
     * BALK, INTERFERENCE), so many codes share one label. Keys are case-sensitive, so "K" and
     * "kKL" are separate entries, and an unlisted code returns null.
     */
    public static Map<String, String> getPitchNames() {
    	HashMap<String, String> resultTypes = new HashMap<String, String>();
    	
    	resultTypes.put("aD", "IN PLAY");
    	resultTypes.put("aBK", "BALK");
    	resultTypes.put("aCI", "INTERFERENCE");
    	resultTypes.put("aDAD3", "IN PLAY");
    	resultTypes.put("aDAD4", "IN PLAY");
    	resultTypes.put("aFCAD2", "IN PLAY");
    	resultTypes.put("aFCAD3", "IN PLAY");
    	resultTypes.put("aFCAD4", "IN PLAY");
    	resultTypes.put("aHBP", "IN PLAY");
    	resultTypes.put("aHR", "IN PLAY");
    	resultTypes.put("aROE", "ERROR");
    	resultTypes.put("aROEAD2", "ERROR");
    	resultTypes.put("aROEAD3", "ERROR");
    	resultTypes.put("aROEAD4", "ERROR");
    	resultTypes.put("oROET2", "ERROR");
    	resultTypes.put("oROET3", "ERROR");
    	resultTypes.put("oROET4", "ERROR");
    	resultTypes.put("aS", "IN PLAY");
    	resultTypes.put("aSAD2", "IN PLAY");
    	resultTypes.put("aSAD3", "IN PLAY");
    	resultTypes.put("aSAD4", "IN PLAY");
    	resultTypes.put("aSBAD1", "IN PLAY");
    	resultTypes.put("aSBAD2", "IN PLAY");
    	resultTypes.put("aSBAD3", "IN PLAY");
    	resultTypes.put("aSBAD4", "IN PLAY");
    	resultTypes.put("aSFAD1", "IN PLAY");
    	resultTypes.put("aSFAD2", "IN PLAY");
    	resultTypes.put("aSFAD3", "IN PLAY");
    	resultTypes.put("aSFAD4", "IN PLAY");
    	resultTypes.put("aT", "IN PLAY");
    	resultTypes.put("aTAD4", "IN PLAY");
    	resultTypes.put("bB", "BALL");
    	resultTypes.put("bDB", "BALL");
    	resultTypes.put("BHA", "IN PLAY");
    	resultTypes.put("bIB", "BALL");
    	resultTypes.put("bPO", "BALL");
    	resultTypes.put("BSA", "IN PLAY");
    	resultTypes.put("E", "ERROR");
    	resultTypes.put("FODP", "IN PLAY");
    	resultTypes.put("GIDP", "IN PLAY");
    	resultTypes.put("HRA", "IN PLAY");
    	resultTypes.put("K", "STRIKE");
    	resultTypes.put("kF", "FOUL");
    	resultTypes.put("kFT", "FOUL");
    	resultTypes.put("kKL", "STRIKE");
    	resultTypes.put("kKS", "STRIKE");
    	resultTypes.put("LODP", "IN PLAY");
    	resultTypes.put("oBI", "OUT");
    	resultTypes.put("oDT3", "IN PLAY");
    	resultTypes.put("oDT4", "IN PLAY");
    	resultTypes.put("oFC", "IN PLAY");
    	resultTypes.put("oFCT2", "IN PLAY");
    	resultTypes.put("oFCT3", "IN PLAY");
    	resultTypes.put("oFCT4", "IN PLAY");
    	resultTypes.put("oFO", "IN PLAY");
    	resultTypes.put("oGO", "IN PLAY");
    	resultTypes.put("oLO", "IN PLAY");
    	resultTypes.put("oOBB", "OUT");
    	resultTypes.put("oOP", "OUT");
    	resultTypes.put("oPO", "IN PLAY");
    	resultTypes.put("oST2", "IN PLAY");
    	resultTypes.put("oST3", "IN PLAY");
    	resultTypes.put("oST4", "IN PLAY");
    	resultTypes.put("oTT4", "IN PLAY");
    	resultTypes.put("oSB", "IN PLAY");    
    	resultTypes.put("oSBT2", "IN PLAY");
    	resultTypes.put("oSBT3", "IN PLAY");
    	resultTypes.put("oSBT4", "IN PLAY");
    	resultTypes.put("oSF", "IN PLAY"); 
    	resultTypes.put("oSFT2", "IN PLAY");
    	resultTypes.put("oSFT3", "IN PLAY"); 
    	resultTypes.put("oSFT4", "IN PLAY");    
    	resultTypes.put("TP", "IN PLAY");
    	    	
    	return resultTypes;
    }
}
