#!/usr/bin/env bash
# Build step: lays out what the app module compiles, as symlinks in OUT: src/main/java without the first-commit
# files named in build/excluded.txt, and everything under stubs/. Usage: prepare-src.sh OUT
set -euo pipefail
OUT=$1
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
rm -rf "$OUT"
mkdir -p "$OUT"
cd "$ROOT"
{ find src/main/java -type f | grep -vxFf <(grep -v '^#' build/excluded.txt | sed '/^$/d') || true
  [ ! -d stubs ] || find stubs -type f -name '*.[kj]*'; } | while read -r f; do
  rel=${f#src/main/java/}
  rel=${rel#stubs/}
  mkdir -p "$OUT/$(dirname "$rel")"
  ln -sf "$ROOT/$f" "$OUT/$rel"
done
