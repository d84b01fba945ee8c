#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml): $1 = target dir, $2 = the property build.sources,
# the paths that are in the build so far, each written ROOT/./PATH (a source root, then a package
# folder or a file below it). Each PATH is linked under $1/src, the one source root that kotlinc and
# javac compile, so files outside the list stay out of the build until their issue brings them in.
set -euo pipefail
src="$1/src"
rm -rf "$src"
mkdir -p "$src"
for entry in $2; do
  root=${entry%%/./*} path=${entry#*/./}
  # a folder already linked from another root (stubs/flutter/./io, then src/main/java/./io/flutter/plugins)
  # becomes a real folder of links, so nothing is written into that root
  d="$src"
  for part in $(dirname "$path" | tr / ' '); do
    d="$d/$part"
    if [ -L "$d" ]; then t=$(readlink "$d"); rm "$d"; mkdir "$d"; ln -s "$t"/* "$d"/; fi
  done
  mkdir -p "$src/$(dirname "$path")"
  ln -s "$PWD/$root/$path" "$src/$path"
done
