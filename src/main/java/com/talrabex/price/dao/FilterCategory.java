/*
 * Holds the filter panels for a category as a mutable bean. It keeps an array of description
 * filters plus single firm, price and producer filters, and each nested type carries a title and
 * an array of items. The isExist checks treat a null reference as absent, and for the description
 * filter an empty array as well. Because countAvailability and isFilterEmpty use the same checks,
 * countAvailability returns 0 exactly when isFilterEmpty is true. The nested classes are inner
 * (non-static), so each instance needs an enclosing FilterCategory.
 */
package com.talrabex.price.dao;

public class FilterCategory
{
    private FilterDescription[] filterDescription;
    private FilterFirm filterFirm;
    private FilterPrice filterPrice;
    private FilterProducer filterProducer;

    /**
     * Counts how many of the four filter kinds are present, giving 0 to 4. For example, a
     * non-empty description array plus a price filter, with firm and producer null, gives 2. The
     * description array counts once, however many entries it holds.
     */
    public int countAvailability()
    {
        int numAvailableFilters = 0;

        if (isExistFilterDescription())
        {
            numAvailableFilters++;
        }
        if (isExistFilterFirm())
        {
            numAvailableFilters++;
        }
        if (isExistFilterPrice())
        {
            numAvailableFilters++;
        }
        if (isExistFilterProducer())
        {
            numAvailableFilters++;
        }

        return numAvailableFilters;
    }

    public FilterDescription[] getFilterDescription()
    {
        return filterDescription;
    }

    public FilterFirm getFilterFirm()
    {
        return filterFirm;
    }

    public FilterPrice getFilterPrice()
    {
        return filterPrice;
    }

    public FilterProducer getFilterProducer()
    {
        return filterProducer;
    }

    /**
     * Unlike the other three checks, a description array of length 0 counts as absent, so
     * setFilterDescription(new FilterDescription[0]) leaves the filter empty.
     */
    public boolean isExistFilterDescription()
    {
        return filterDescription != null && filterDescription.length > 0;
    }

    public boolean isExistFilterFirm()
    {
        return filterFirm != null;
    }

    public boolean isExistFilterPrice()
    {
        return filterPrice != null;
    }

    public boolean isExistFilterProducer()
    {
        return filterProducer != null;
    }

    /**
     * True only when all four isExist checks fail.
     */
    public boolean isFilterEmpty()
    {
        return (!isExistFilterDescription() && !isExistFilterFirm() && !isExistFilterPrice() && !isExistFilterProducer());
    }

    /**
     * Stores the array reference as given, so later changes to that array show through this object
     * and through isExistFilterDescription.
     */
    public void setFilterDescription(FilterDescription[] filterDescription)
    {
        this.filterDescription = filterDescription;
    }

    public void setFilterFirm(FilterFirm filterFirm)
    {
        this.filterFirm = filterFirm;
    }

    public void setFilterPrice(FilterPrice filterPrice)
    {
        this.filterPrice = filterPrice;
    }

    public void setFilterProducer(FilterProducer filterProducer)
    {
        this.filterProducer = filterProducer;
    }

    /**
     * One description filter: a title and items, where each item groups selectable values under an
     * id and a name.
     */
    public class FilterDescription
    {

        private FilterItems[] items;
        private String title;

        public FilterItems[] getItems()
        {
            return items;
        }

        public String getTitle()
        {
            return title;
        }

        public void setItems(FilterItems[] items)
        {
            this.items = items;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        /**
         * A named group within a description filter that holds its own array of values; it is a
         * different type from FilterProducer.FilterItems despite sharing the simple name.
         */
        public final class FilterItems
        {
            private int id;
            private String name;
            private FilterValues[] values;

            public int getId()
            {
                return id;
            }

            public String getName()
            {
                return name;
            }

            public FilterValues[] getValues()
            {
                return values;
            }

            public void setId(int id)
            {
                this.id = id;
            }

            public void setName(String name)
            {
                this.name = name;
            }

            public void setValues(FilterValues[] values)
            {
                this.values = values;
            }

            /**
             * One selectable value of a description item; count is stored as given, with no check
             * on its range.
             */
            public final class FilterValues
            {
                private int count;
                private int id;
                private String name;

                public int getCount()
                {
                    return count;
                }

                public int getId()
                {
                    return id;
                }

                public String getName()
                {
                    return name;
                }

                public void setCount(int count)
                {
                    this.count = count;
                }

                public void setId(int id)
                {
                    this.id = id;
                }

                public void setName(String name)
                {
                    this.name = name;
                }

            }

        }

    }

    /**
     * Declares no members, so a firm filter has exactly the title and the id/name/count items of a
     * producer filter.
     */
    public class FilterFirm extends FilterProducer
    {
    }

    /**
     * Price filter whose items carry two float figures and a name, instead of the id and count
     * used by the other filters.
     */
    public class FilterPrice
    {

        private FilterItems[] items;
        private String title;

        public FilterItems[] getItems()
        {
            return items;
        }

        public String getTitle()
        {
            return title;
        }

        public void setItems(FilterItems[] items)
        {
            this.items = items;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        /**
         * Plain holder whose avail and current values are stored as given, with no check on their
         * order or range.
         */
        public class FilterItems
        {

            private float avail;
            private float current;
            private String name;

            public float getAvail()
            {
                return avail;
            }

            public float getCurrent()
            {
                return current;
            }

            public String getName()
            {
                return name;
            }

            public void setAvail(float avail)
            {
                this.avail = avail;
            }

            public void setCurrent(float current)
            {
                this.current = current;
            }

            public void setName(String name)
            {
                this.name = name;
            }


        }

    }

    /**
     * Producer filter: a title and an array of items, each with an id, a name and a count.
     * FilterFirm inherits this shape.
     */
    public class FilterProducer
    {
        private FilterItems[] items;
        private String title;

        public FilterItems[] getItems()
        {
            return items;
        }

        public String getTitle()
        {
            return title;
        }

        public void setItems(FilterItems[] items)
        {
            this.items = items;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        public final class FilterItems
        {
            private int count;
            private int id;
            private String name;

            public FilterItems()
            {
            }

            public int getCount()
            {
                return count;
            }

            public int getId()
            {
                return id;
            }

            public String getName()
            {
                return name;
            }

            public void setCount(int count)
            {
                this.count = count;
            }

            public void setId(int id)
            {
                this.id = id;
            }

            public void setName(String name)
            {
                this.name = name;
            }
        }
    }


}
