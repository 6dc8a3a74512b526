#!/usr/bin/env bash
# Compile check for the whole tree as it stands (resources through aapt, then kotlinc and javac without kapt, so that
# every error is listed at once; Hilt_* classes stay unresolved there). Builds are serialized among callers; a build
# that started after this call was made serves it. Prints the errors with the real source paths.
# Usage: build/tools/check.sh [FILTER]   (FILTER: an extended regex on the printed lines, e.g. 'grdroid|grshare')
set -uo pipefail
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
D=/tmp/check
mkdir -p $D
asked=$(date +%s.%N)
exec 9>$D/lock
flock 9
if [ ! -f $D/started ] || [ "$(cat $D/started)" \< "$asked" ]; then
  date +%s.%N > $D/started.new
  (cd "$ROOT" && mvn -B -ntp -o compile -Pcheck > $D/log.new 2>&1)
  mv $D/log.new $D/log
  mv $D/started.new $D/started
fi
flock -u 9
if grep -q "BUILD SUCCESS" $D/log; then echo "BUILD SUCCESS (compile without kapt)"; exit 0; fi
{ grep -E "^\[ERROR\] file://|: error:|^\S+\.xml:[0-9]+: error" $D/log \
    | sed -e "s|file://$ROOT/build/app/target/src-main/|SRC/|" -e 's|^\[ERROR\] ||'
  grep -E "^\[ERROR\] Failed to execute" $D/log | head -3; } \
  | sed -e "s|SRC/\(com/tallevel/grdroid\|com/tallevel/grshare\|com/skydoves\|com/cheonjaeung\|androidx/compose/material3/windowsizeclass\)|stubs-or-src/\1|" \
  | grep -E "${1:-.}" | head -300
echo "(full log: $D/log)"
exit 1
