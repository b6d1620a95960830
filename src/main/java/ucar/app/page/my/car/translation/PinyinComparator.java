/*
 * Orders Car objects by their pinyin string so that "@" entries come first, "#" entries come last,
 * and the rest follow String.compareTo order. For example, "@" against "A" gives -1, "#" against
 * "@" gives 1, and "B" against "A" gives a positive value.
 */
package ucar.app.page.my.car.translation;

import java.util.Comparator;

import ucar.app.model.Car;

public class PinyinComparator implements Comparator<Car> {

    @Override
    public int compare(Car o1, Car o2) {
        // 相同的相等，"@" 排在最前，"#" 排在最后，其余按拼音升序
        return o1.getPinyin().equals(o2.getPinyin()) ? 0 :
                o1.getPinyin().equals("@")
                || o2.getPinyin().equals("#") ? -1 :
                o1.getPinyin().equals("#")
                        || o2.getPinyin().equals("@") ? 1 :
                        o1.getPinyin().compareTo(o2.getPinyin());
    }
}
