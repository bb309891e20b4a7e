#!/bin/bash
# Starts the app under Robolectric and prints its screen: ./start.sh (MainActivity) or ./start.sh welcome
cd "$(dirname "$0")"
exec mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dstart.activity="$1"
