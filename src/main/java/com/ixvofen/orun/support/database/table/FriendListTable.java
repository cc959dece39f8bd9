/*
 * Holds the table name, column name and create-table SQL for a table with a single text column.
 */
package com.ixvofen.orun.support.database.table;

/**
 * 好友列表
 */

public class FriendListTable {
	
	public static String tableName = "friend_list_table";
	public static String jsonColumn = "json";

	public static String createTableSql = "create table " + 
			tableName + "("
            + jsonColumn + " text)";
}
