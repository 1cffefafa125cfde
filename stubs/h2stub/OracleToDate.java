/*
 * Stand-in for Oracle's TO_DATE(value, format) on H2, which stands in here for the Oracle server.
 * H2's own TO_DATE does not read the format that OracleQueryHelper writes ('yyyy-mm-dd   hh24:mi:ss ').
 * dbengine-schema.sql registers it on the settings' database in place of H2's own
 * (BUILTIN_ALIAS_OVERRIDE=TRUE on the URL in dbengine.properties).
 */
package h2stub;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class OracleToDate {

	/**
	 * Oracle format elements, longest first, and the SimpleDateFormat letters for each
	 */
	private static final String[][] ELEMENTS = { { "yyyy", "yyyy" },
			{ "hh24", "HH" }, { "mm", "MM" }, { "dd", "dd" }, { "mi", "mm" },
			{ "ss", "ss" } };

	/**
	 * Reads value by the Oracle format (elements yyyy, mm, dd, hh24, mi, ss):
	 * a run of spaces counts as one, and both ends are trimmed.
	 */
	public static Timestamp toDate(String value, String format)
			throws ParseException {
		if (value == null) {
			return null;
		}
		String oracle = oneSpace(format).toLowerCase();
		StringBuilder pattern = new StringBuilder();
		next: for (int i = 0; i < oracle.length();) {
			for (String[] element : ELEMENTS) {
				if (oracle.startsWith(element[0], i)) {
					pattern.append(element[1]);
					i += element[0].length();
					continue next;
				}
			}
			char c = oracle.charAt(i);
			// Any other element, such as hh or mon, throws here, unlike Oracle, which accepts
			// them.
			if (Character.isLetter(c) || c == '\'') {
				throw new ParseException("Unknown element in date format: "
						+ format, i);
			}
			pattern.append(c);
			i++;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern.toString());
		sdf.setLenient(false);
		return new Timestamp(sdf.parse(oneSpace(value)).getTime());
	}

	private static String oneSpace(String text) {
		return text.trim().replaceAll(" +", " ");
	}
}
