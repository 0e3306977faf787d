/*
 * Holds the CREATE statements for the two cache tables, built once when the class initialises.
 * Both tables have a text id as primary key, which lets replace overwrite rows, and mda_type
 * defaults to -1.
 */
package com.elravo.adn.ucads.storage;

public final class AdTableSchema {
    public static final String imageTableSql = SqlTableBuilder.createTable("ad_local_img").addPrimaryKey("id", "text").addColumn("slotKey", "text").addColumn("adn", "text").addColumn("cache_dur", "integer").addColumnWithDefault("mda_type", "integer").addColumn("placement", "text").addColumn("data", "text").addColumn("time", "integer").addColumn("start_time", "integer").addColumn("end_time", "integer").addColumn("requestMap", "text").addColumn("cpt", "integer").addColumn("adv_id", "integer").build();
    /**
     * Extends the image columns with media_status, splash, inde, vast_simple and ad_thumbnail for
     * video-only data.
     */
    public static final String videoTableSql = SqlTableBuilder.createTable("ad_local_vi").addPrimaryKey("id", "text").addColumn("slotKey", "text").addColumn("adn", "text").addColumn("cache_dur", "integer").addColumnWithDefault("mda_type", "integer").addColumn("placement", "text").addColumn("data", "text").addColumn("time", "integer").addColumn("start_time", "integer").addColumn("end_time", "integer").addColumn("requestMap", "text").addColumn("cpt", "integer").addColumn("media_status", "integer").addColumn("splash", "integer").addColumn("inde", "integer").addColumn("vast_simple", "text").addColumn("ad_thumbnail", "text").addColumn("adv_id", "integer").build();
}
