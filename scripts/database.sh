#!/usr/bin/env bash
# Starts MariaDB on loopback with its data in a temporary folder (installing Debian's mariadb-server
# when missing), loads the schema and the database user that the settings name, then runs the given
# command, if any, with those settings in its environment.
set -e
here=$(cd "$(dirname "$0")/.." && pwd)
export DB_PORT=${DB_PORT:-3307} DB_USER=${DB_USER:-expenses} DB_PASSWORD=${DB_PASSWORD:-expenses}
export DB_URL=${DB_URL:-"jdbc:mysql://127.0.0.1:$DB_PORT/expenses_db?serverTimezone=UTC&useSSL=false&useUnicode=yes&characterEncoding=UTF-8"}
data=${DB_DATA:-${TMPDIR:-/tmp}/expenses-mariadb}
PATH=$PATH:/usr/sbin
if ! command -v mariadbd >/dev/null; then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server >/dev/null
fi
root=(mariadb --socket="$data/sock" -uroot)
if ! mariadb-admin --socket="$data/sock" -uroot ping >/dev/null 2>&1; then
    [ -d "$data/mysql" ] || mariadb-install-db --datadir="$data" --user="$(id -un)" \
        --auth-root-authentication-method=normal >/dev/null
    mariadbd --datadir="$data" --socket="$data/sock" --pid-file="$data/pid" --port="$DB_PORT" \
        --bind-address=127.0.0.1 --skip-name-resolve --user="$(id -un)" >"$data.log" 2>&1 &
    for _ in $(seq 60); do mariadb-admin --socket="$data/sock" -uroot ping >/dev/null 2>&1 && break; sleep 1; done
fi
"${root[@]}" <<SQL
CREATE DATABASE IF NOT EXISTS expenses_db CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$DB_USER'@'%' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL ON expenses_db.* TO '$DB_USER'@'%';
SQL
"${root[@]}" expenses_db <"$here/src/main/resources/schema.sql"
[ $# -eq 0 ] || exec "$@"
