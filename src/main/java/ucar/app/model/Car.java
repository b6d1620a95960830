package ucar.app.model;

/**
 * A row of the car model tree (brand, series or type), or a letter row of the brand index.
 */
public class Car {

	/** Column names of the car.model rows. */
	public static final String FIELD_ID = "id", FIELD_LOGO = "logo", FIELD_NAME = "name", FIELD_NO = "no", FIELD_LVL = "lvl";

	private String id, name, pinyin, logo, lvl, no;

	public Car(String id, String name, String pinyin, String logo, String lvl, String no) {
		this.id = id;
		this.name = name;
		this.pinyin = pinyin;
		this.logo = logo;
		this.lvl = lvl;
		this.no = no;
	}

	/** A letter row: the letter is its name and its pinyin. */
	public Car(String name) {
		this(null, name, name, null, null, null);
	}

	public String getName() {
		return name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getLogo() {
		return logo;
	}

	public String getNo() {
		return no;
	}
}
