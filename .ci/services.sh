#!/bin/bash
# Starts the servers the tests talk to, on loopback only.
# MariaDB for the MySQL database type, with the database and user the tests connect with.
if command -v mysqld_safe >/dev/null; then
    if ! mysqladmin ping >/dev/null 2>&1; then
        (service mariadb start || (mysqld_safe --bind-address=127.0.0.1 &)) >/dev/null 2>&1
        for i in $(seq 1 30); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
    fi
    mysql -u root -e "CREATE DATABASE IF NOT EXISTS permissionanalyzer_test;
        CREATE USER IF NOT EXISTS 'pa_test'@'localhost' IDENTIFIED BY 'pa_test';
        CREATE USER IF NOT EXISTS 'pa_test'@'127.0.0.1' IDENTIFIED BY 'pa_test';
        GRANT ALL PRIVILEGES ON permissionanalyzer_test.* TO 'pa_test'@'localhost';
        GRANT ALL PRIVILEGES ON permissionanalyzer_test.* TO 'pa_test'@'127.0.0.1'; FLUSH PRIVILEGES;"
fi
# Samba on 127.0.0.1:445 (SMB1 for jcifs) with the share "scan", for the share listing test.
if [ -x /usr/sbin/smbd ] && ! (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null; then
    bash stubs/samba/start.sh "${TMPDIR:-/tmp}/permissionanalyzer-samba" >/dev/null || true
fi
