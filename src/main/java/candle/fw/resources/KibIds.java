/*
 * Defines one String constant per text key used by KibBundle, and the value of each constant is
 * its own name. KibBundle implements this interface so its table can use the ids unqualified.
 * Callers use the same constants as lookup keys.
 */
package candle.fw.resources;

import candle.fw.FW_Globals;

/**
 * Changing a constant's value changes the key under which KibBundle stores its text, as well as
 * the key callers look it up by. The two always match because both go through the constant.
 */
public interface KibIds {

	public final static String IBMCopyright = FW_Globals.IBMCopyright;
	/**
	 * KibBundle declares its own static revisionNumber, which hides this one. Inside that class,
	 * the unqualified name refers to the class's field, not to this constant.
	 */
	public final static String revisionNumber = "1.0.0";


	/**
	 * Lookups are case-sensitive, so a caller that passes a literal must use exactly these
	 * upper-case strings.
	 */
	public final static String KIB1000 ="KIB1000";
	public final static String KIB1001 ="KIB1001";
	public final static String KIB1002 ="KIB1002";
	public final static String KIB1003 ="KIB1003";
	public final static String KIB1004 ="KIB1004";
	public final static String KIB1006 ="KIB1006";
	public final static String KIB1008 ="KIB1008";
	public final static String KIB1010 ="KIB1010";
	public final static String KIB1012 ="KIB1012";
	public final static String KIB1014 ="KIB1014";
	public final static String KIB1016 ="KIB1016";
	public final static String KIB1050 ="KIB1050";
	public final static String KIB1052 ="KIB1052";
	public final static String KIB1054 ="KIB1054";
	public final static String KIB1056 ="KIB1056";
	public final static String KIB1058 ="KIB1058";
	public final static String KIB1060 ="KIB1060";
	public final static String KIB1061 ="KIB1061";
	public final static String KIB1062 ="KIB1062";
	public final static String KIB1064 ="KIB1064";
	public final static String KIB1080 ="KIB1080";
	public final static String KIB1103 ="KIB1103";
	public final static String KIB1104 ="KIB1104";
	public final static String KIB1110 ="KIB1110";
	public final static String KIB1111 ="KIB1111";
	public final static String KIB1112 ="KIB1112";
	public final static String KIB1113 ="KIB1113";
	public final static String KIB1118 ="KIB1118";
	public final static String KIB1122 ="KIB1122";
	public final static String KIB1123 ="KIB1123";
	public final static String KIB1141 ="KIB1141";
	public final static String KIB1146 ="KIB1146";
	public final static String KIB1147 ="KIB1147";
	public final static String KIB1160 ="KIB1160";
	public final static String KIB1165 ="KIB1165";
	public final static String KIB1166 ="KIB1166";
	public final static String KIB1170 ="KIB1170";
	public final static String KIB1179 ="KIB1179";
	public final static String KIB1184 ="KIB1184";
	public final static String KIB1189 ="KIB1189";
	public final static String KIB1190 ="KIB1190";
	public final static String KIB1203 ="KIB1203";
	public final static String KIB1208 ="KIB1208";
	public final static String KIB1213 ="KIB1213";
	public final static String KIB1214 ="KIB1214";
	public final static String KIB1218 ="KIB1218";
	public final static String KIB1221 ="KIB1221";
	public final static String KIB1222 ="KIB1222";
	public final static String KIB1223 ="KIB1223";
	public final static String KIB1224 ="KIB1224";
        public final static String KIB1225 ="KIB1225";
}
