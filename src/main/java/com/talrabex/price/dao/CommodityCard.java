/*
 * Holds a product card: price range and average, rating, feedback counts, currency, grouped
 * specification lines and image URLs. Currency appears twice, as flat code, name and shortcut
 * fields and as a nested Currency object, and nothing here keeps the two in step. getImageURL
 * picks one picture for display, and DescriptionItems can test a specification value against the
 * literals true and false. The nested classes are non-static, so each instance belongs to an
 * enclosing card or description.
 */
package com.talrabex.price.dao;

public class CommodityCard {
    /**
     * Prices are floats, so fractional amounts carry float rounding; no ordering between min,
     * average and max is enforced.
     */
    private float averagePrice;
    private float averageRating;
    private float maxPrice;
    private float minPrice;

    /**
     * Category id and name, held in a nested object.
     */
    private CategorySmall category;
    /**
     * Primitive counts, so each reads 0 until set.
     */
    private int commentsCount;
    private Currency currency;
    /**
     * Flat currency fields, independent of the nested currency object.
     */
    private String currencyCode;
    private String currencyName;
    private String currencyNameShortcut;
    /**
     * Array of titled groups, each holding name and value pairs; it stays null if never set.
     */
    private Descriptions[] descriptions;
    private int dislikesCount;
    /**
     * getImageURL reads only the first element.
     */
    private ImagesUrl[] imagesUrls;
    private int likesCount;
    private String modelBarcode;
    /**
     * Primitive id, 0 until set.
     */
    private int modelId;
    private String modelName;
    private int numProposes;
    /**
     * Producer id and name, held in a nested object.
     */
    private ProducerSmall producer;
    private int reviewsCount;

    public float getAveragePrice() {
        return averagePrice;
    }

    public float getAverageRating() {
        return averageRating;
    }

    public CategorySmall getCategory() {
        return category;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getCurrencyNameShortcut() {
        return currencyNameShortcut;
    }

    public Descriptions[] getDescriptions() {
        return descriptions;
    }

    public int getDislikesCount() {
        return dislikesCount;
    }

    public ImagesUrl[] getImagesUrls() {
        return imagesUrls;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public float getMaxPrice() {
        return maxPrice;
    }

    public float getMinPrice() {
        return minPrice;
    }

    public String getModelBarcode() {
        return modelBarcode;
    }

    public int getModelId() {
        return modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public int getNumProposes() {
        return numProposes;
    }

    public ProducerSmall getProducer() {
        return producer;
    }

    public int getReviewsCount() {
        return reviewsCount;
    }

    public void setAveragePrice(float averagePrice) {
        this.averagePrice = averagePrice;
    }

    public void setAverageRating(float averageRating) {
        this.averageRating = averageRating;
    }

    public void setCategory(CategorySmall category) {
        this.category = category;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public void setCurrencyNameShortcut(String currencyNameShortcut) {
        this.currencyNameShortcut = currencyNameShortcut;
    }

    public void setDescriptions(Descriptions[] descriptions) {
        this.descriptions = descriptions;
    }

    public void setDislikesCount(int dislikesCount) {
        this.dislikesCount = dislikesCount;
    }

    public void setImagesUrls(ImagesUrl[] imagesUrls) {
        this.imagesUrls = imagesUrls;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public void setMaxPrice(float maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void setMinPrice(float minPrice) {
        this.minPrice = minPrice;
    }

    public void setModelBarcode(String modelBarcode) {
        this.modelBarcode = modelBarcode;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setNumProposes(int numProposes) {
        this.numProposes = numProposes;
    }

    public void setProducer(ProducerSmall producer) {
        this.producer = producer;
    }

    public void setReviewsCount(int reviewsCount) {
        this.reviewsCount = reviewsCount;
    }

    public String getImageURL(){
        // Returns the original-size URL of the first image, or null when the array is null or
        // empty; with two images it returns the first one's modelImageOriginal, which may itself
        // be null.
        if(imagesUrls != null && imagesUrls.length > 0)
            return imagesUrls[0].modelImageOriginal;
        return null;
    }

    /**
     * Inner class, so creating one needs an enclosing card instance.
     */
    public final class ProducerSmall {
        private int producerId;
        private String producerName;

        public int getProducerId() {
            return producerId;
        }

        public String getProducerName() {
            return producerName;
        }

        public void setProducerId(int producerId) {
            this.producerId = producerId;
        }

        public void setProducerName(String producerName) {
            this.producerName = producerName;
        }
    }

    /**
     * Holds an original-size URL and a small URL for one image.
     */
    public final class ImagesUrl {
        private String modelImageOriginal;
        private String modelImageSmall;

        public String getModelImageOriginal() {
            return modelImageOriginal;
        }

        public String getModelImageSmall() {
            return modelImageSmall;
        }

        public void setModelImageOriginal(String modelImageOriginal) {
            this.modelImageOriginal = modelImageOriginal;
        }

        public void setModelImageSmall(String modelImageSmall) {
            this.modelImageSmall = modelImageSmall;
        }
    }

    public final class CategorySmall {
        private int categoryId;
        private String categoryName;

        public int getCategoryId() {
            return categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }
    }

    /**
     * Its getters are separate from the card's flat currency getters and may disagree with them.
     */
    public final class Currency {
        private String currencyCode;
        private String currencyName;
        private String currencyNameShortcut;

        public String getCurrencyCode() {
            return currencyCode;
        }

        public String getCurrencyName() {
            return currencyName;
        }

        public String getCurrencyNameShortcut() {
            return currencyNameShortcut;
        }

        public void setCurrencyCode(String currencyCode) {
            this.currencyCode = currencyCode;
        }

        public void setCurrencyName(String currencyName) {
            this.currencyName = currencyName;
        }

        public void setCurrencyNameShortcut(String currencyNameShortcut) {
            this.currencyNameShortcut = currencyNameShortcut;
        }
    }

    /**
     * One titled group of specification lines.
     */
    public final class Descriptions {
        private DescriptionItems[] items;
        private String title;

        public DescriptionItems[] getItems() {
            return items;
        }

        public String getTitle() {
            return title;
        }

        public void setItems(DescriptionItems[] items) {
            this.items = items;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Inner class of Descriptions, so it needs an enclosing Descriptions instance.
         */
        public class DescriptionItems {
            private String name;
            private String value;

            public String getName() {
                return name;
            }

            public String getValue() {
                return value;
            }

            public boolean isBoolFALSE(){
                // Exact, case-sensitive match against "false"; value must be non-null, since
                // equals is called on it.
                return (value.equals("false")) ? true : false;
            }

            public boolean isBoolTRUE(){
                // Exact match against "true", so a value such as "True" or "yes" makes both
                // isBoolTRUE and isBoolFALSE return false.
                return (value.equals("true")) ? true : false;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}
