#!/usr/bin/env bash
# Runs the given command while the backend stand-in (stubs/backend/Backend.java) is up, then stops it.
# Usage, from the project's root: stubs/with-backend.sh mvn test
here=$(cd "$(dirname "$0")" && pwd)
log=$(mktemp)
java "$here/backend/Backend.java" "$here/backend" > "$log" 2>&1 &
pid=$!
until grep -q '^ready' "$log"; do
  if ! kill -0 "$pid" 2>/dev/null; then cat "$log"; echo "the backend stand-in did not start" >&2; exit 1; fi
  sleep 0.2
done
"$@"
rc=$?
kill "$pid"
wait "$pid" 2>/dev/null
cat "$log" | grep -v '^ready' >&2
rm -f "$log"
exit $rc
