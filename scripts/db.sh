#!/bin/bash
# Starts MariaDB when it is not running and, on the first run, creates database `faktura`, its user
# (as faktura.cfg names them) and loads the schema faktura.sql, which is current: the program migrates
# only older databases on start.
set -e
cd "$(dirname "$0")/.."
if ! mysqladmin ping >/dev/null 2>&1; then
	service mariadb start >/dev/null 2>&1 || (mysqld_safe --user=mysql >/dev/null 2>&1 &)
	for i in $(seq 30); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
# faktura_test is the tests' database (the tests load it themselves)
mysql -e "CREATE DATABASE IF NOT EXISTS faktura CHARACTER SET utf8mb4;
	CREATE DATABASE IF NOT EXISTS faktura_test CHARACTER SET utf8mb4;
	CREATE USER IF NOT EXISTS 'faktura'@'localhost' IDENTIFIED BY 'faktura';
	GRANT ALL ON faktura.* TO 'faktura'@'localhost';
	GRANT ALL ON faktura_test.* TO 'faktura'@'localhost';"
if [ "$(mysql -N -e 'select count(*) from information_schema.tables where table_schema="faktura"')" = 0 ]; then
	mysql faktura < faktura.sql
fi
