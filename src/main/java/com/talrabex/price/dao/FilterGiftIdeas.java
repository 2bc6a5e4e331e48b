/*
 * Holds the gift-idea filter set: age, category, price and target filters. Each is a nested inner
 * class extending FilterBaseGiftIdeas, which supplies its title and type. Age and price use
 * FilterItems2 (two floats and a name), while category and target use FilterItems1 (count, id,
 * name). Presence is tested by null checks only, so a filter with an empty items array still
 * counts as present, unlike the description check in the package-level FilterCategory.
 */
package com.talrabex.price.dao;

public class FilterGiftIdeas {

    private FilterAge filterAge;
    private FilterCategory filterCategory;
    private FilterPrice filterPrice;
    private FilterTarget filterTarget;

    public FilterAge getFilterAge() {
        return filterAge;
    }

    public FilterCategory getFilterCategory() {
        return filterCategory;
    }

    public FilterPrice getFilterPrice() {
        return filterPrice;
    }

    public FilterTarget getFilterTarget() {
        return filterTarget;
    }

    public boolean isExistFilterAge() {
        return filterAge != null;
    }

    public boolean isExistFilterCategory() {
        return filterCategory != null;
    }

    public boolean isExistFilterPrice() {
        return filterPrice != null;
    }

    public boolean isExistFilterTarget() {
        return filterTarget != null;
    }

    /**
     * True only when all four filter references are null; a filter whose items array is null or
     * empty still makes this false.
     */
    public boolean isFilterEmpty() {
        return !isExistFilterAge() && !isExistFilterCategory() && !isExistFilterPrice() && !isExistFilterTarget();
    }

    public void setFilterAge(FilterAge filterAge) {
        this.filterAge = filterAge;
    }

    public void setFilterCategory(FilterCategory filterCategory) {
        this.filterCategory = filterCategory;
    }

    public void setFilterPrice(FilterPrice filterPrice) {
        this.filterPrice = filterPrice;
    }

    public void setFilterTarget(FilterTarget filterTarget) {
        this.filterTarget = filterTarget;
    }


    /**
     * Age filter whose items use FilterItems2, the same item type as the price filter.
     */
    public class FilterAge extends FilterBaseGiftIdeas {

        private FilterItems2[] items;

        public FilterAge() {
        }

        public FilterItems2[] getItems() {
            return items;
        }

        public void setItems(FilterItems2[] values) {
            this.items = values;
        }

    }

    /**
     * This nested FilterCategory hides com.talrabex.price.dao.FilterCategory inside this file. The
     * filterCategory field and its accessors use this nested type.
     */
    public class FilterCategory extends FilterBaseGiftIdeas {

        private FilterItems1[] items;

        public FilterCategory() {
        }

        public FilterItems1[] getItems() {
            return items;
        }

        public void setItems(FilterItems1[] items) {
            this.items = items;
        }

    }

    /**
     * Базовый класс фильтра категорий
     */
    public class FilterBaseGiftIdeas {

        private String title;

        /**
         * Stays null until setType is called, because no constructor in this file sets it.
         */
        private FilterGiftIdeasType type;

        public String getTitle() {
            return title;
        }

        public void setType(FilterGiftIdeasType type) {
            this.type = type;
        }

        public FilterGiftIdeasType getType() {
            return type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }

    /**
     * Item shape shared by the category and target filters: an id, a display name and a count.
     */
    public final class FilterItems1 {

        private int count;
        private int id;
        private String name;

        public int getCount() {
            return count;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    /**
     * Item shape shared by the age and price filters, holding two floats and a name.
     */
    public final class FilterItems2 {

        private float avail;
        private float current;
        private String name;

        public FilterItems2() {
        }

        public float getAvail() {
            return avail;
        }

        public float getCurrent() {
            return current;
        }

        public String getName() {
            return name;
        }

        public void setAvail(float avail) {
            this.avail = avail;
        }

        public void setCurrent(float current) {
            this.current = current;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Kind of control a filter uses; each constant carries a lowercase string form.
     */
    public enum FilterGiftIdeasType {
        SELECT("select"), MULTIPLE("multiple"), RANGE("range"), INPUT("input");
        /**
         * Initialised to the empty string, but each constant's constructor overwrites it with its
         * own text.
         */
        private String typeGiftIdeas = "";

        FilterGiftIdeasType(String typeGiftIdeas) {
            this.typeGiftIdeas = typeGiftIdeas;
        }

        /**
         * Returns the string given to the constant, so RANGE gives "range", whereas name() would
         * give "RANGE".
         */
        public String formatterString() {
            return typeGiftIdeas;
        }

    }

    /**
     * Price filter; its items are FilterItems2, like the age filter's.
     */
    public class FilterPrice extends FilterBaseGiftIdeas {
        private FilterItems2[] items;

        public FilterPrice() {
        }

        public FilterItems2[] getItems() {
            return items;
        }

        public void setItems(FilterItems2[] values) {
            this.items = values;
        }
    }

    /**
     * Target filter; its items are FilterItems1, like the category filter's.
     */
    public class FilterTarget extends FilterBaseGiftIdeas {
        private FilterItems1[] items;

        public FilterTarget() {
        }

        public FilterItems1[] getItems() {
            return items;
        }

        public void setItems(FilterItems1[] items) {
            this.items = items;
        }
    }

}
