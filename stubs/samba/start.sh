#!/bin/bash
# Starts Samba (Debian's smbd) on loopback as the SMB server of the share tests: the share "scan" holds a
# small folder tree. Usage: stubs/samba/start.sh [state dir]   (stop: kill "$(cat <state dir>/run/smbd.pid)")
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
STATE=${1:-${TMPDIR:-/tmp}/permissionanalyzer-samba}
mkdir -p "$STATE/run" "$STATE/lock" "$STATE/state" "$STATE/cache" "$STATE/private" "$STATE/ncalrpc" "$STATE/log" \
         "$STATE/share/scan/Finance/Reports" "$STATE/share/scan/Public"
echo "quarterly figures" > "$STATE/share/scan/Finance/Reports/q1.txt"
echo "welcome" > "$STATE/share/scan/Public/readme.txt"
chmod -R a+rX "$STATE/share"
sed "s|@STATE@|$STATE|g" "$HERE/smb.conf" > "$STATE/smb.conf"
SMBD=$(command -v smbd || echo /usr/sbin/smbd)
"$SMBD" -D -s "$STATE/smb.conf"
i=0
while ! (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null; do
    i=$((i + 1))
    if [ "$i" -gt 50 ]; then echo "smbd did not start, see $STATE/log" >&2; exit 1; fi
    sleep 0.2
done
echo "Samba listens on 127.0.0.1:445 (share scan, state in $STATE)"
