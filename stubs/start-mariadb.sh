#!/usr/bin/env bash
# Installs MariaDB from Debian's packages where it is missing, starts it, and creates the database
# and user that stubs/db/db.properties names. Run as root.
set -euo pipefail
if [ ! -x /usr/sbin/mariadbd ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mariadbd-safe >/dev/null 2>&1 &)
  for _ in $(seq 60); do
    mariadb-admin ping >/dev/null 2>&1 && break
    sleep 1
  done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS headlamp;
  CREATE USER IF NOT EXISTS 'headlamp'@'localhost' IDENTIFIED BY 'headlamp';
  GRANT ALL ON headlamp.* TO 'headlamp'@'localhost';"
