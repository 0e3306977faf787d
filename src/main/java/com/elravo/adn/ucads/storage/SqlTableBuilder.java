/*
 * Builds "create table if not exists" statements by appending columns to a StringBuilder and
 * fixing the leading separator in build. Each builder is meant for one statement.
 */
package com.elravo.adn.ucads.storage;

public final class SqlTableBuilder {
    private static long creationTime = System.currentTimeMillis();

    public static TableBuilder createTable(String tableName) {
        return new TableBuilder(tableName);
    }

    public static final class TableBuilder {
        private StringBuilder sql = new StringBuilder();

        public TableBuilder(String tableName) {
            this.sql.append("create table if not exists ").append(tableName).append(" (");
        }

        public final TableBuilder addColumn(String name, String type) {
            // Every column is prefixed with ", ", including the first; build removes the one that
            // follows "(".
            this.sql.append(", ").append(name).append(" ").append(type);
            return this;
        }

        public final TableBuilder addColumnWithDefault(String name, String type) {
            this.sql.append(", ").append(name).append(" ").append(type).append(" default -1");
            return this;
        }

        public final TableBuilder addPrimaryKey(String name, String type) {
            this.addColumn(name, type);
            this.sql.append(" primary key");
            return this;
        }

        public final String build() {
            // drop the separator before the first column: "(, " becomes "("
            int index = this.sql.indexOf("(, ", 27);
            this.sql = this.sql.append(")").replace(index, index + 3, "(");
            return this.sql.toString();
        }
    }

}
