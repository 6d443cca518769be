#!/bin/sh
# Builds the driver and opens sqlline connected to it; the argument is the connection string.
set -e
cd "$(dirname "$0")"
mvn -B -q -DskipTests package dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory=target/lib
[ -f target/lib/sqlline-1.12.0-jar-with-dependencies.jar ] || \
  mvn -B -q dependency:copy -Dartifact=sqlline:sqlline:1.12.0:jar:jar-with-dependencies -DoutputDirectory=target/lib
exec java -cp "target/classes:target/lib/*" sqlline.SqlLine -u "jdbc:amazonmarketplace:$1" -n "" -p ""
