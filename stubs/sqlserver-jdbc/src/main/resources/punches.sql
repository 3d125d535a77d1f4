-- Stand-in for an attendance database's punches table (SQL Server through SqlServerDriver, or an Access file
-- through UCanAccess): the table and columns the ERP stand-in's SQL-01 and ACC-01 configs read.
CREATE TABLE punches (emp_code VARCHAR(20), punch_time DATETIME, upload_time DATETIME, terminal_sn VARCHAR(20));
INSERT INTO punches VALUES ('E-201', '2026-03-02 08:00:05', '2026-03-02 08:00:09', 'DB-T1');
INSERT INTO punches VALUES ('E-202', '2026-03-02 08:03:40', '2026-03-02 08:03:44', 'DB-T1');
INSERT INTO punches VALUES ('E-201', '2026-03-02 16:59:12', '2026-03-02 16:59:20', 'DB-T2');
