package com.talrabex.price.dao;

/**
 * A search result row; model_id 0 marks a price line.
 */
public class SearchCommodityCard extends ProductCard {
}
