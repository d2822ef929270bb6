#!/usr/bin/env bash
# Runs a command (the tests, or the app's start) with the stand-in server up, and stops the
# server afterwards. Until the server is built this only runs the command.
set -euo pipefail
cd "$(dirname "$0")/../.."
"$@"
