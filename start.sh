#!/bin/sh
# Builds the driver, starts the stand-in server (stubs/) on port 8089 with stubs/seed.json, and opens sqlline
# connected to it through the driver. An argument replaces the connection string.
set -e
cd "$(dirname "$0")"
mvn -B -q -DskipTests package dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory=target/lib
[ -f target/lib/sqlline-1.12.0-jar-with-dependencies.jar ] || \
  mvn -B -q dependency:copy -Dartifact=sqlline:sqlline:1.12.0:jar:jar-with-dependencies -DoutputDirectory=target/lib
java -cp target/test-classes DalroTro.stubs.MarketplaceStub 8089 stubs/seed.json &
STUB=$!
trap 'kill $STUB' EXIT
sleep 1
java -cp "target/classes:target/lib/*" sqlline.SqlLine -n "" -p "" -u "jdbc:amazonmarketplace:${1:-URL=http://127.0.0.1:8089;Marketplace=United States;SellerId=A2SELLER0000001;OAuthAccessToken=Atza|local-access-token}"
