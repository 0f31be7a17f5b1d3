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

# memcached (the cache when app.cache.impl=memcache, app.cache.hosts=127.0.0.1:11211).
if ! command -v memcached >/dev/null 2>&1; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update -q
	apt-get install -y -q memcached
fi
if ! (exec 3<>/dev/tcp/127.0.0.1/11211) 2>/dev/null; then
	memcached -d -u memcache -l 127.0.0.1 -p 11211
	for i in $(seq 1 20); do (exec 3<>/dev/tcp/127.0.0.1/11211) 2>/dev/null && break; sleep 0.5; done
fi
echo "memcached ready on 127.0.0.1:11211"

# The stand-in for the outside HTTP services (mail, SMS, queues, file storage, config server):
# one JDK-only source file, run by the java launcher; its folder holds the outbox and stored files.
# qdkConfig.properties, pom.xml and the tests expect this port and folder. As the config server it
# holds this application's AK/SK pair (app.ak, app.sk of qdkConfig.properties).
STANDIN_PORT=18090
STANDIN_DIR=/tmp/qdk-standin
CONFIG="$(dirname "$0")/../src/main/resources/qdkConfig.properties"
STANDIN_KEY="$(sed -n 's/^app\.ak=//p' "$CONFIG")=$(sed -n 's/^app\.sk=//p' "$CONFIG")"
if ! (exec 3<>/dev/tcp/127.0.0.1/$STANDIN_PORT) 2>/dev/null; then
	nohup java "$(dirname "$0")/../stubs/qdkstub/ServiceStandIn.java" "$STANDIN_PORT" "$STANDIN_DIR" "$STANDIN_KEY" \
		</dev/null >/tmp/qdk-standin.log 2>&1 &
	for i in $(seq 1 60); do (exec 3<>/dev/tcp/127.0.0.1/$STANDIN_PORT) 2>/dev/null && break; sleep 0.5; done
fi
echo "Service stand-in ready on 127.0.0.1:$STANDIN_PORT, folder $STANDIN_DIR"
