#!/usr/bin/env bash
# Installs (from Debian's packages, when absent) and starts the services the application and its
# tests use on this machine: MariaDB with the database and user that qdkConfig.properties names.
set -e
DB=${QDK_DB:-qdk}
DB_USER=${QDK_DB_USER:-qdk}
DB_PASSWORD=${QDK_DB_PASSWORD:-qdk}

need=""
command -v mariadbd >/dev/null 2>&1 || need="$need mariadb-server"
if [ -n "$need" ]; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update -q
	apt-get install -y -q $need
fi

if ! mariadb-admin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld
	chown mysql:mysql /run/mysqld 2>/dev/null || true
	[ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql >/dev/null
	(mariadbd --user=mysql --bind-address=127.0.0.1 --port=3306 >/tmp/mariadb.log 2>&1 &)
	for i in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS \`$DB\` DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL ON \`$DB\`.* TO '$DB_USER'@'localhost';
GRANT ALL ON \`$DB\`.* TO '$DB_USER'@'127.0.0.1';"
echo "MariaDB ready: database $DB, user $DB_USER on 127.0.0.1:3306"
