package com.obvotec.house.beans;

import java.util.ArrayList;

/**
 * The house filter choices (house/select.html): rent and area ranges as texts, age ranges and
 * genders as config entries.
 */
public class FilterBean {
    /**
     * Plain range texts, with no code beside them; the text itself is the choice.
     */
    private String[] money;
    private String[] square;
    /**
     * These lists stay null if the answer has no such key. Callers that add the "不限" entry first
     * need a list to add to.
     */
    private ArrayList<FilterFieldBean> age_objs;
    private ArrayList<FilterFieldBean> gender_objs;

    public String[] getMoney() {
        return money;
    }

    public String[] getSquare() {
        return square;
    }

    public ArrayList<FilterFieldBean> getAge_objs() {
        return age_objs;
    }

    public ArrayList<FilterFieldBean> getGender_objs() {
        return gender_objs;
    }

    /**
     * A config entry: type_no is the value sent, name the text shown.
     */
    public static class FilterFieldBean implements IFilterBean {
        /**
         * type_no is a String even though it is read as a number, so every entry, including the
         * one added on the client, must hold digits.
         */
        private String type_no;
        private String name;
        /**
         * Not part of the config answer; screens set it to mark the selected entry.
         */
        private int showType;

        /**
         * The "不限" entry the screens add first. Its type_no is "-1" (any), so the gender filter
         * still parses it as a number.
         */
        public FilterFieldBean(String text, int showType) {
            this.type_no = "-1";
            this.name = text;
            this.showType = showType;
        }

        public String getType_no() {
            return type_no;
        }

        @Override
        public String getText() {
            return name;
        }

        @Override
        public int getShowType() {
            return showType;
        }

        /**
         * Set 1 on the chosen entry and anything else on the others.
         */
        @Override
        public void setShowType(int showType) {
            this.showType = showType;
        }
    }
}
