#!/bin/bash
# Runs the separate program db.UpdateSQL as its code is written: MySQL Connector/J
# (com.mysql.jdbc.Driver) on jdbc:mysql://localhost/faktura as root with the password literal of its
# code, which MariaDB's root is set to accept over TCP besides the socket login. Writes kunden.sql.
set -e
cd "$(dirname "$0")/.."
bash scripts/db.sh
mysql -e "ALTER USER root@localhost IDENTIFIED VIA unix_socket OR mysql_native_password USING PASSWORD('<password>')"
[ -f target/classpath.txt ] || mvn -q -B compile
java -cp "target/classes:$(cat target/classpath.txt)" db.UpdateSQL
