#!/bin/bash
# Starts the servers the tests talk to, on loopback only.
# MariaDB for the MySQL database type (database and user for the tests).
if command -v mysqld_safe >/dev/null; then
    if ! mysqladmin ping >/dev/null 2>&1; then
        (mysqld_safe --bind-address=127.0.0.1 >/dev/null 2>&1 &)
        for i in $(seq 1 30); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
    fi
fi
