#!/usr/bin/env bash
# Starts the app under Robolectric (its host here) with the stand-in server, lets it run to the
# screen it reaches and prints that screen's activity and texts.
#   bash build/start.sh          this machine has su, so the app sees a rooted device
#   bash build/start.sh --no-su  the same with a PATH that holds no su
set -euo pipefail
cd "$(dirname "$0")/.."
bash build/setup.sh >/dev/null
log=$(mktemp)
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test >"$log" 2>&1 || { cat "$log"; exit 1; }
java=$(command -v java)
path=$PATH
[ "${1:-}" = "--no-su" ] && path=/nonexistent
PATH=$path "$java" -cp "target/test-classes:target/classes:$(cat target/test.classpath)" \
  -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/server/hosts \
  -Djavax.net.ssl.trustStore=target/stub-keystore.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  org.junit.runner.JUnitCore org.evlevel.doban.Start 2>/dev/null | sed 's/^\.//' | grep -v '^JUnit version\|^Time:\|^OK (\|^$'
