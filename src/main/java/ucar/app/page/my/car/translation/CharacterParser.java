/*
 * Turns text into pinyin one character at a time through pinyin4j. One shared instance holds a
 * format fixed to lower case without tone marks. Characters that have no pinyin, such as Latin
 * letters or digits, are copied unchanged.
 */
package ucar.app.page.my.car.translation;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese text in pinyin (lower case, no tones); other characters stay as they are.
 */
public class CharacterParser {

	private static final CharacterParser instance = new CharacterParser();

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	public String getSelling(String chinese) {
		StringBuilder sb = new StringBuilder();
		// Null input is read as empty and gives "".
		for (char c : (chinese == null ? "" : chinese).toCharArray()) {
			String[] spellings = null;
			try {
				spellings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// A bad format combination is treated like a character with no pinyin, so the
				// character is kept as it is.
				spellings = null;
			}
			// A character with several readings takes only its first, and no separator goes
			// between syllables: "中国" gives "zhongguo".
			if (spellings != null && spellings.length > 0) sb.append(spellings[0]);
			else sb.append(c);
		}
		return sb.toString();
	}
}
