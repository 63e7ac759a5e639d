#!/usr/bin/env bash
# Starts the local Parse Server (parse-server from npm, LiveQuery on) on PostgreSQL for the app's
# live feed at http://127.0.0.1:1337/parse, then seeds it (seed.js). Meant for root on Debian
# without systemd (CI=true included): installs postgresql with apt-get if it is missing, starts
# the cluster with pg_ctlcluster, creates role/database "parse" if absent, runs `npm ci` when
# node_modules is missing, and starts index.js in the background.
#   bash servers/parse/start.sh        start (no-op restart if already answering) and seed
#   bash servers/parse/start.sh stop   stop the Parse Server (PostgreSQL is left running)
# Log: /tmp/parse-server.log   pid file: /tmp/parse-server.pid
set -euo pipefail

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
LOG=${PARSE_LOG:-/tmp/parse-server.log}
PIDFILE=${PARSE_PIDFILE:-/tmp/parse-server.pid}
HEALTH=http://127.0.0.1:1337/parse/health
DB_USER=parse DB_PASS=parse DB_NAME=parse

health() { curl -fsS -m 2 "$HEALTH" >/dev/null 2>&1; }

stop_server() {
  if [ -f "$PIDFILE" ]; then
    pid=$(cat "$PIDFILE")
    if grep -qs index.js "/proc/$pid/cmdline"; then
      kill "$pid"
      for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
      kill -0 "$pid" 2>/dev/null && kill -9 "$pid" 2>/dev/null || true
      echo "parse-server (pid $pid) stopped"
    fi
    rm -f "$PIDFILE"
  else
    echo "parse-server not running (no $PIDFILE)"
  fi
}

if [ "${1:-start}" = "stop" ]; then
  stop_server
  exit 0
fi

command -v curl >/dev/null || { apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q curl; }
command -v node >/dev/null || { echo "node (>= 18) is required" >&2; exit 1; }

# --- PostgreSQL -----------------------------------------------------------------------------
if ! command -v pg_lsclusters >/dev/null || [ -z "$(ls /usr/lib/postgresql 2>/dev/null)" ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
PG_VER=$(ls /usr/lib/postgresql | sort -n | tail -1)
if ! pg_lsclusters -h | awk -v v="$PG_VER" '$1==v && $2=="main"' | grep -q .; then
  pg_createcluster "$PG_VER" main
fi
if ! pg_lsclusters -h | awk -v v="$PG_VER" '$1==v && $2=="main" && $4=="online"' | grep -q .; then
  # a socket lock left by a copied machine names a pid that another process may now hold
  for lock in /var/run/postgresql/.s.PGSQL.*.lock; do
    [ -f "$lock" ] || continue
    pid=$(head -n 1 "$lock")
    [ "$(cat "/proc/$pid/comm" 2>/dev/null)" = postgres ] || rm -f "$lock" "${lock%.lock}"
  done
  pg_ctlcluster "$PG_VER" main start || runuser -u postgres -- psql -qtAc 'select 1' >/dev/null
fi
for _ in $(seq 1 30); do
  runuser -u postgres -- psql -qtAc 'select 1' >/dev/null 2>&1 && break
  sleep 1
done
psql_admin() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtA "$@"; }
if [ "$(psql_admin -c "select 1 from pg_roles where rolname='$DB_USER'")" != 1 ]; then
  psql_admin -c "create role $DB_USER login password '$DB_PASS'"
fi
if [ "$(psql_admin -c "select 1 from pg_database where datname='$DB_NAME'")" != 1 ]; then
  psql_admin -c "create database $DB_NAME owner $DB_USER"
fi

# --- parse-server ---------------------------------------------------------------------------
cd "$HERE"
if [ ! -d node_modules/parse-server ]; then
  if [ -f package-lock.json ]; then npm ci --no-audit --no-fund; else npm install --no-audit --no-fund; fi
fi

if health; then
  echo "parse-server already answering at $HEALTH"
else
  [ -f "$PIDFILE" ] && stop_server >/dev/null
  PARSE_DATABASE_URI="postgres://$DB_USER:$DB_PASS@127.0.0.1:5432/$DB_NAME" \
    nohup node index.js >"$LOG" 2>&1 </dev/null &
  echo $! >"$PIDFILE"
  for _ in $(seq 1 120); do
    health && break
    if ! kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
      echo "parse-server exited; last log lines:" >&2; tail -n 40 "$LOG" >&2; exit 1
    fi
    sleep 0.5
  done
  health || { echo "parse-server did not answer at $HEALTH; see $LOG" >&2; tail -n 40 "$LOG" >&2; exit 1; }
  echo "parse-server started (pid $(cat "$PIDFILE")), log $LOG"
fi

node seed.js
