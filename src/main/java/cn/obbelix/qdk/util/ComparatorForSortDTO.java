/*
 * Orders SortDTO objects by four string keys compared in turn, so a later key decides only when
 * all earlier ones are equal after trimming.
 */
package cn.obbelix.qdk.util;

import java.util.Comparator;

public class ComparatorForSortDTO implements Comparator {

    public ComparatorForSortDTO() {
    }

    /**
     *  按
     *
     * IdValue1
     * IdValue2
     * ……
     * IdValue4
     *
     * 的顺序进行比较
     * @param o SortDTO
     * @param obj SortDTO
     * @return int
     */
    public int compare(Object o,Object obj) {
    try {
            SortDTO one=(SortDTO)o;
            SortDTO two=(SortDTO)obj;
            String idvalue_1 = one.getIdvalue_1();
            String idvalue_2 = one.getIdvalue_2();
            String idvalue_3 = one.getIdvalue_3();
            String idvalue_4 = one.getIdvalue_4();

            String o_idvalue_1 = two.getIdvalue_1();
            String o_idvalue_2 = two.getIdvalue_2();
            String o_idvalue_3 = two.getIdvalue_3();
            String o_idvalue_4 = two.getIdvalue_4();

            // Each key is trimmed before comparing; for example the first keys "A " and "A" tie,
            // and second keys "B" and "C" then give a negative result.
            int int_idvalue_1 = idvalue_1.trim().compareTo(o_idvalue_1.trim());
            if (int_idvalue_1 != 0) return int_idvalue_1;
            int int_idvalue_2 = idvalue_2.trim().compareTo(o_idvalue_2.trim());
            if (int_idvalue_2 != 0) return int_idvalue_2;
            int int_idvalue_3 = idvalue_3.trim().compareTo(o_idvalue_3.trim());
            if (int_idvalue_3 != 0) return int_idvalue_3;
            return idvalue_4.trim().compareTo(o_idvalue_4.trim());

        } catch (Exception e) {

            // Any failure, such as a null key or an argument that is not a SortDTO, makes the pair
            // compare as equal instead of throwing.
            return 0;
        }
    }
}
