#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml): $1 = target dir, $2 = the property build.sources,
# the paths that are in the build so far, each written ROOT/./PATH (a source root, then a package
# folder or a file below it). Each PATH is linked under $1/src, the one source root that kotlinc and
# javac compile, so files outside the list stay out of the build until their issue brings them in.
set -euo pipefail
src="$1/src"
rm -rf "$src"
mkdir -p "$src"
# Files are linked one by one (not whole folders), so that entries may share folders (stubs/flutter/./io
# and src/main/java/./io/flutter/plugins) without writing through a folder link into the tree.
for entry in $2; do
  root=${entry%%/./*} path=${entry#*/./}
  (cd "$root" && find "$path" -type f) | while read -r f; do
    mkdir -p "$src/$(dirname "$f")"
    ln -s "$PWD/$root/$f" "$src/$f"
  done
done
