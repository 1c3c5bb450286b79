#!/usr/bin/env bash
# Starts the stand-in for the app's server (Debian's PostgreSQL) and loads stubs/server/*.sql into
# it: creates the role and the database the app's settings default to (dbUser, dbPassword, dbName
# in ChartDataLoader.Settings), then the tables and functions. Safe to run again: data is kept.
# Needs the postgresql package (apt-get install postgresql) and root or the postgres user.
set -euo pipefail
cd "$(dirname "$0")"
DB_NAME=${DB_NAME:-levmobility}
DB_USER=${DB_USER:-levmobility}
DB_PASSWORD=${DB_PASSWORD:-levmobility}
ver=$(ls /usr/lib/postgresql | sort -n | tail -1)
as_postgres() { if [ "$(id -un)" = postgres ]; then "$@"; else runuser -u postgres -- "$@"; fi; }
if ! pg_lsclusters -h | grep -q "^$ver main"; then pg_createcluster "$ver" main >/dev/null; fi
if ! pg_lsclusters -h | grep -q "^$ver main .* online"; then pg_ctlcluster "$ver" main start; fi
psql_admin() { as_postgres psql -X -q -v ON_ERROR_STOP=1 "$@"; }
if [ -z "$(psql_admin -tA -v user="$DB_USER" <<< "SELECT 1 FROM pg_roles WHERE rolname = :'user'")" ]; then
  psql_admin -v user="$DB_USER" -v password="$DB_PASSWORD" <<< "CREATE ROLE :\"user\" LOGIN PASSWORD :'password'"
fi
if [ -z "$(psql_admin -tA -v name="$DB_NAME" <<< "SELECT 1 FROM pg_database WHERE datname = :'name'")" ]; then
  psql_admin -v name="$DB_NAME" -v user="$DB_USER" <<< "CREATE DATABASE :\"name\" OWNER :\"user\""
fi
for f in [0-9]*.sql; do
  PGOPTIONS="-c client_min_messages=warning" PGPASSWORD=$DB_PASSWORD psql -X -q -v ON_ERROR_STOP=1 -h localhost -U "$DB_USER" -d "$DB_NAME" -f "$f"
done
echo "server stand-in ready: database $DB_NAME on localhost:$(pg_lsclusters -h | awk -v v="$ver" '$1==v && $2=="main"{print $3}')"
