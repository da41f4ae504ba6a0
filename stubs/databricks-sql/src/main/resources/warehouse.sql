-- Stand-in for a Databricks SQL warehouse: the data the stand-in driver loads into H2 on first use.
-- A warehouse catalog.schema is the H2 schema named "catalog.schema". Types in data_type are the
-- warehouse's type names; the H2 column types beside them hold the same values.

CREATE SCHEMA "system.information_schema";
CREATE SCHEMA "system.access";
CREATE SCHEMA "main.information_schema";
CREATE SCHEMA "main.sales";
CREATE SCHEMA "finance.reporting";

-- Data tables and the view they describe.
CREATE TABLE "main.sales".customers (
  id INT PRIMARY KEY, name VARCHAR NOT NULL, email VARCHAR, signup_date DATE,
  is_active BOOLEAN NOT NULL, credit_limit DECIMAL(10,2));
INSERT INTO "main.sales".customers VALUES
(1, 'Ada Lovelace', 'ada@example.com', DATE '2023-01-15', TRUE, 5000.00),
(2, 'Alan Turing', 'alan@example.com', DATE '2023-02-20', TRUE, 7500.50),
(3, 'Grace Hopper', NULL, DATE '2023-03-05', TRUE, NULL),
(4, 'Edsger Dijkstra', 'edsger@example.com', NULL, FALSE, 1200.00),
(5, 'Barbara Liskov', 'barbara@example.com', DATE '2023-06-30', TRUE, 3000.00),
(6, 'Donald Knuth', 'don@example.com', DATE '2023-09-12', FALSE, NULL);

CREATE TABLE "main.sales".orders (
  id BIGINT PRIMARY KEY, customer_id INT NOT NULL REFERENCES "main.sales".customers(id),
  order_ts TIMESTAMP NOT NULL, amount DECIMAL(10,2) NOT NULL, status VARCHAR NOT NULL,
  quantity INT NOT NULL, shipped BOOLEAN);
INSERT INTO "main.sales".orders VALUES
(1, 3, TIMESTAMP '2024-04-05 18:03:00', 57.47, 'DELIVERED', 1, TRUE),
(2, 5, TIMESTAMP '2024-01-07 09:27:00', 284.05, 'PLACED', 9, FALSE),
(3, 4, TIMESTAMP '2024-05-02 09:14:00', 423.28, 'CANCELLED', 1, FALSE),
(4, 2, TIMESTAMP '2024-05-02 10:18:00', 284.68, 'DELIVERED', 9, TRUE),
(5, 6, TIMESTAMP '2024-01-06 17:36:00', 746.24, 'PLACED', 9, FALSE),
(6, 6, TIMESTAMP '2024-05-03 08:39:00', 1150.66, 'DELIVERED', 8, TRUE),
(7, 5, TIMESTAMP '2024-03-15 12:15:00', 127.81, 'PLACED', 5, NULL),
(8, 5, TIMESTAMP '2024-03-16 19:28:00', 198.70, 'PLACED', 9, FALSE),
(9, 4, TIMESTAMP '2024-03-06 10:59:00', 330.44, 'PLACED', 9, FALSE),
(10, 5, TIMESTAMP '2024-03-26 13:44:00', 1279.05, 'CANCELLED', 2, FALSE),
(11, 1, TIMESTAMP '2024-04-09 19:42:00', 579.52, 'CANCELLED', 5, FALSE),
(12, 6, TIMESTAMP '2024-06-13 13:01:00', 312.57, 'PLACED', 8, FALSE),
(13, 1, TIMESTAMP '2024-03-07 10:47:00', 1021.53, 'CANCELLED', 2, FALSE),
(14, 2, TIMESTAMP '2024-04-15 16:17:00', 1064.29, 'CANCELLED', 6, NULL),
(15, 6, TIMESTAMP '2024-02-13 10:05:00', 125.48, 'SHIPPED', 1, TRUE),
(16, 4, TIMESTAMP '2024-05-27 10:16:00', 194.76, 'CANCELLED', 9, FALSE),
(17, 3, TIMESTAMP '2024-05-20 13:08:00', 462.52, 'CANCELLED', 9, FALSE),
(18, 4, TIMESTAMP '2024-04-13 14:06:00', 1331.37, 'PLACED', 4, FALSE),
(19, 1, TIMESTAMP '2024-04-07 10:07:00', 232.85, 'PLACED', 1, FALSE),
(20, 5, TIMESTAMP '2024-05-05 09:23:00', 412.21, 'SHIPPED', 7, TRUE),
(21, 2, TIMESTAMP '2024-03-21 13:38:00', 248.65, 'PLACED', 8, NULL),
(22, 4, TIMESTAMP '2024-04-16 12:05:00', 633.93, 'DELIVERED', 8, TRUE),
(23, 6, TIMESTAMP '2024-05-06 08:13:00', 356.19, 'PLACED', 9, FALSE),
(24, 3, TIMESTAMP '2024-01-21 19:54:00', 1179.47, 'SHIPPED', 6, TRUE),
(25, 2, TIMESTAMP '2024-05-18 20:32:00', 226.04, 'SHIPPED', 4, TRUE),
(26, 4, TIMESTAMP '2024-02-24 11:33:00', 332.94, 'PLACED', 5, FALSE),
(27, 4, TIMESTAMP '2024-02-09 19:38:00', 1086.19, 'DELIVERED', 2, TRUE),
(28, 2, TIMESTAMP '2024-02-04 15:12:00', 767.87, 'PLACED', 8, NULL),
(29, 6, TIMESTAMP '2024-06-12 09:53:00', 657.16, 'SHIPPED', 8, TRUE),
(30, 2, TIMESTAMP '2024-06-14 13:05:00', 1018.83, 'CANCELLED', 2, FALSE);

CREATE VIEW "main.sales".big_orders AS
  SELECT id, customer_id, amount FROM "main.sales".orders WHERE amount > 500;

CREATE TABLE "finance.reporting".revenue (
  report_month DATE NOT NULL, region VARCHAR NOT NULL, total DECIMAL(12,2), order_count BIGINT NOT NULL,
  updated_at TIMESTAMP);
INSERT INTO "finance.reporting".revenue VALUES
(DATE '2024-01-01', 'EMEA', 2209.76, 3, TIMESTAMP '2024-02-01 02:00:00'),
(DATE '2024-02-01', 'EMEA', 2310.09, 5, TIMESTAMP '2024-03-01 02:00:00'),
(DATE '2024-03-01', 'AMER', 3205.58, 6, TIMESTAMP '2024-04-01 02:00:00'),
(DATE '2024-04-01', 'AMER', 3938.68, 7, TIMESTAMP '2024-05-01 02:00:00'),
(DATE '2024-05-01', 'APAC', 3235.59, 7, NULL),
(DATE '2024-06-01', 'APAC', NULL, 3, NULL);

CREATE TABLE "finance.reporting".revenue_targets (
  report_month DATE NOT NULL, region VARCHAR NOT NULL, target_orders INT);
INSERT INTO "finance.reporting".revenue_targets VALUES
(DATE '2024-04-01', 'AMER', 0),
(DATE '2024-05-01', 'APAC', 8),
(DATE '2024-06-01', 'APAC', NULL);

-- Information schema of every catalog.
CREATE TABLE "system.information_schema".tables (
  table_catalog VARCHAR, table_schema VARCHAR, table_name VARCHAR, table_type VARCHAR,
  table_owner VARCHAR, comment VARCHAR, created TIMESTAMP, created_by VARCHAR,
  last_altered TIMESTAMP, last_altered_by VARCHAR, data_source_format VARCHAR, storage_path VARCHAR);
INSERT INTO "system.information_schema".tables VALUES
('main', 'sales', 'customers', 'MANAGED', 'ada@example.com', 'Customers of the shop',
 TIMESTAMP '2023-01-10 09:00:00', 'ada@example.com', TIMESTAMP '2024-06-01 08:00:00', 'etl@example.com',
 'DELTA', 's3://stub-warehouse/main/sales/customers'),
('main', 'sales', 'orders', 'MANAGED', 'ada@example.com', 'One row per order',
 TIMESTAMP '2023-01-10 09:05:00', 'ada@example.com', TIMESTAMP '2024-06-15 08:00:00', 'etl@example.com',
 'DELTA', 's3://stub-warehouse/main/sales/orders'),
('main', 'sales', 'big_orders', 'VIEW', 'alan@example.com', NULL,
 TIMESTAMP '2023-02-01 10:00:00', 'alan@example.com', TIMESTAMP '2023-02-01 10:00:00', 'alan@example.com',
 NULL, NULL),
('finance', 'reporting', 'revenue', 'EXTERNAL', 'grace@example.com', 'Monthly revenue per region',
 TIMESTAMP '2023-03-01 12:00:00', 'grace@example.com', TIMESTAMP '2024-06-02 02:00:00', 'etl@example.com',
 'PARQUET', 's3://stub-finance/reporting/revenue'),
('finance', 'reporting', 'revenue_targets', 'MANAGED', 'grace@example.com', 'Order targets per month and region',
 TIMESTAMP '2024-01-05 12:00:00', 'grace@example.com', TIMESTAMP '2024-06-02 02:00:00', 'grace@example.com',
 'DELTA', 's3://stub-finance/reporting/revenue_targets'),
('main', 'information_schema', 'table_constraints', 'VIEW', 'System user', NULL,
 NULL, NULL, NULL, NULL, NULL, NULL),
('system', 'information_schema', 'tables', 'VIEW', 'System user', NULL,
 NULL, NULL, NULL, NULL, NULL, NULL),
('system', 'access', 'table_lineage', 'MANAGED', 'System user', NULL,
 NULL, NULL, NULL, NULL, 'DELTA', NULL),
('__databricks_internal', '__dlt_materialization', 'orders_snapshot', 'MANAGED', 'System user', NULL,
 NULL, NULL, NULL, NULL, 'DELTA', NULL);

CREATE TABLE "system.information_schema".views (
  table_catalog VARCHAR, table_schema VARCHAR, table_name VARCHAR, view_definition VARCHAR);
INSERT INTO "system.information_schema".views VALUES
('main', 'sales', 'big_orders', 'SELECT id, customer_id, amount FROM main.sales.orders WHERE amount > 500');

CREATE TABLE "system.information_schema".columns (
  table_catalog VARCHAR, table_schema VARCHAR, table_name VARCHAR, column_name VARCHAR,
  ordinal_position INT, is_nullable VARCHAR, data_type VARCHAR, comment VARCHAR);
INSERT INTO "system.information_schema".columns VALUES
('main', 'sales', 'customers', 'id', 1, 'NO', 'INT', 'Customer key'),
('main', 'sales', 'customers', 'name', 2, 'NO', 'STRING', NULL),
('main', 'sales', 'customers', 'email', 3, 'YES', 'STRING', 'Contact address'),
('main', 'sales', 'customers', 'signup_date', 4, 'YES', 'DATE', NULL),
('main', 'sales', 'customers', 'is_active', 5, 'NO', 'BOOLEAN', NULL),
('main', 'sales', 'customers', 'credit_limit', 6, 'YES', 'DECIMAL', NULL),
('main', 'sales', 'orders', 'id', 1, 'NO', 'LONG', 'Order key'),
('main', 'sales', 'orders', 'customer_id', 2, 'NO', 'INT', NULL),
('main', 'sales', 'orders', 'order_ts', 3, 'NO', 'TIMESTAMP', NULL),
('main', 'sales', 'orders', 'amount', 4, 'NO', 'DECIMAL', 'Total in EUR'),
('main', 'sales', 'orders', 'status', 5, 'NO', 'STRING', NULL),
('main', 'sales', 'orders', 'quantity', 6, 'NO', 'INT', NULL),
('main', 'sales', 'orders', 'shipped', 7, 'YES', 'BOOLEAN', NULL),
('main', 'sales', 'big_orders', 'id', 1, 'NO', 'LONG', NULL),
('main', 'sales', 'big_orders', 'customer_id', 2, 'NO', 'INT', NULL),
('main', 'sales', 'big_orders', 'amount', 3, 'NO', 'DECIMAL', NULL),
('finance', 'reporting', 'revenue', 'report_month', 1, 'NO', 'DATE', 'First day of the month'),
('finance', 'reporting', 'revenue', 'region', 2, 'NO', 'STRING', NULL),
('finance', 'reporting', 'revenue', 'total', 3, 'YES', 'DECIMAL', NULL),
('finance', 'reporting', 'revenue', 'order_count', 4, 'NO', 'LONG', NULL),
('finance', 'reporting', 'revenue', 'updated_at', 5, 'YES', 'TIMESTAMP', NULL),
('finance', 'reporting', 'revenue_targets', 'report_month', 1, 'NO', 'DATE', NULL),
('finance', 'reporting', 'revenue_targets', 'region', 2, 'NO', 'STRING', NULL),
('finance', 'reporting', 'revenue_targets', 'target_orders', 3, 'YES', 'INT', 'No target when empty');

-- Constraints of every catalog.
CREATE TABLE "system.information_schema".table_constraints (
  constraint_catalog VARCHAR, constraint_schema VARCHAR, constraint_name VARCHAR,
  table_catalog VARCHAR, table_schema VARCHAR, table_name VARCHAR, constraint_type VARCHAR);
INSERT INTO "system.information_schema".table_constraints VALUES
('main', 'sales', 'customers_pk', 'main', 'sales', 'customers', 'PRIMARY KEY'),
('main', 'sales', 'orders_pk', 'main', 'sales', 'orders', 'PRIMARY KEY'),
('main', 'sales', 'orders_customers_fk', 'main', 'sales', 'orders', 'FOREIGN KEY'),
('finance', 'reporting', 'revenue_pk', 'finance', 'reporting', 'revenue', 'PRIMARY KEY'),
('finance', 'reporting', 'revenue_targets_revenue_fk', 'finance', 'reporting', 'revenue_targets', 'FOREIGN KEY');

CREATE TABLE "system.information_schema".key_column_usage (
  constraint_catalog VARCHAR, constraint_schema VARCHAR, constraint_name VARCHAR,
  table_catalog VARCHAR, table_schema VARCHAR, table_name VARCHAR, column_name VARCHAR,
  ordinal_position INT);
INSERT INTO "system.information_schema".key_column_usage VALUES
('main', 'sales', 'customers_pk', 'main', 'sales', 'customers', 'id', 1),
('main', 'sales', 'orders_pk', 'main', 'sales', 'orders', 'id', 1),
('main', 'sales', 'orders_customers_fk', 'main', 'sales', 'orders', 'customer_id', 1),
('finance', 'reporting', 'revenue_pk', 'finance', 'reporting', 'revenue', 'report_month', 1),
('finance', 'reporting', 'revenue_pk', 'finance', 'reporting', 'revenue', 'region', 2),
('finance', 'reporting', 'revenue_targets_revenue_fk', 'finance', 'reporting', 'revenue_targets', 'report_month', 1),
('finance', 'reporting', 'revenue_targets_revenue_fk', 'finance', 'reporting', 'revenue_targets', 'region', 2);

-- For a foreign key, the referenced (parent) table and columns.
CREATE TABLE "system.information_schema".constraint_column_usage (
  constraint_catalog VARCHAR, constraint_schema VARCHAR, constraint_name VARCHAR,
  table_catalog VARCHAR, table_schema VARCHAR, table_name VARCHAR, column_name VARCHAR);
INSERT INTO "system.information_schema".constraint_column_usage VALUES
('main', 'sales', 'customers_pk', 'main', 'sales', 'customers', 'id'),
('main', 'sales', 'orders_pk', 'main', 'sales', 'orders', 'id'),
('main', 'sales', 'orders_customers_fk', 'main', 'sales', 'customers', 'id'),
('finance', 'reporting', 'revenue_pk', 'finance', 'reporting', 'revenue', 'report_month'),
('finance', 'reporting', 'revenue_pk', 'finance', 'reporting', 'revenue', 'region'),
('finance', 'reporting', 'revenue_targets_revenue_fk', 'finance', 'reporting', 'revenue', 'report_month'),
('finance', 'reporting', 'revenue_targets_revenue_fk', 'finance', 'reporting', 'revenue', 'region');

-- The information schema of a catalog holds the constraints of that catalog alone.
CREATE SCHEMA "finance.information_schema";
CREATE VIEW "main.information_schema".table_constraints AS
  SELECT * FROM "system.information_schema".table_constraints WHERE constraint_catalog = 'main';
CREATE VIEW "main.information_schema".key_column_usage AS
  SELECT * FROM "system.information_schema".key_column_usage WHERE constraint_catalog = 'main';
CREATE VIEW "main.information_schema".constraint_column_usage AS
  SELECT * FROM "system.information_schema".constraint_column_usage WHERE constraint_catalog = 'main';
CREATE VIEW "finance.information_schema".table_constraints AS
  SELECT * FROM "system.information_schema".table_constraints WHERE constraint_catalog = 'finance';
CREATE VIEW "finance.information_schema".key_column_usage AS
  SELECT * FROM "system.information_schema".key_column_usage WHERE constraint_catalog = 'finance';
CREATE VIEW "finance.information_schema".constraint_column_usage AS
  SELECT * FROM "system.information_schema".constraint_column_usage WHERE constraint_catalog = 'finance';

-- Table lineage events: one row per recorded read/write, so the same pair repeats.
CREATE TABLE "system.access".table_lineage (
  source_table_catalog VARCHAR, source_table_schema VARCHAR, source_table_name VARCHAR,
  target_table_catalog VARCHAR, target_table_schema VARCHAR, target_table_name VARCHAR,
  target_type VARCHAR, event_time TIMESTAMP);
INSERT INTO "system.access".table_lineage VALUES
('main', 'sales', 'customers', 'main', 'sales', 'orders', 'TABLE', TIMESTAMP '2024-06-01 08:00:00'),
('main', 'sales', 'customers', 'main', 'sales', 'orders', 'TABLE', TIMESTAMP '2024-06-08 08:00:00'),
('main', 'sales', 'customers', 'main', 'sales', 'orders', 'TABLE', TIMESTAMP '2024-06-15 08:00:00'),
('main', 'sales', 'orders', 'finance', 'reporting', 'revenue', 'TABLE', TIMESTAMP '2024-05-01 02:00:00'),
('main', 'sales', 'orders', 'finance', 'reporting', 'revenue', 'TABLE', TIMESTAMP '2024-06-02 02:00:00'),
('main', 'sales', 'orders', 'main', 'sales', 'big_orders', 'VIEW', TIMESTAMP '2023-02-01 10:00:00');
