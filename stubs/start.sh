#!/usr/bin/env bash
# Starts the app (MainActivity under Robolectric) beside the shop server stand-in; the page's calls come on standard input.
set -e
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath -Dmdep.includeScope=test >&2
exec java -cp target/test-classes:target/classes:"$(cat target/classpath)" com.caltario.shop.stub.ShopStart
