#!/bin/sh
# Runs Maven with the project's AAR core extension (build-support/aar-extension), compiled here with javac
# against the running Maven's own jars. Usage: ./mvnw <maven arguments>
set -e
root=$(cd "$(dirname "$0")" && pwd)
ext="$root/build-support/aar-extension"
jar="$ext/target/aar-extension.jar"
maven_home=$(mvn -v 2>/dev/null | sed -n 's/^Maven home: //p' | sed 's/\x1b\[[0-9;]*m//g')
if [ ! -f "$jar" ] || [ -n "$(find "$ext/src" "$0" -newer "$jar" -type f)" ]; then
  rm -rf "$ext/target/classes" && mkdir -p "$ext/target/classes/META-INF/sisu"
  javac -nowarn --release 11 -d "$ext/target/classes" -cp "$maven_home/lib/*" "$ext"/src/aarext/*.java
  printf 'aarext.AarSessionParticipant\naarext.AarClassesSpy\n' > "$ext/target/classes/META-INF/sisu/javax.inject.Named"
  (cd "$ext/target/classes" && jar cf "$jar" .)
fi
exec mvn -Dmaven.ext.class.path="$jar" "$@"
