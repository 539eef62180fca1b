#!/usr/bin/env bash
# Builds the native stand-ins in stubs/native into shared libraries: build.sh <out dir> <java home>
set -e
out=$1
jdk=$2
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"
cc() {
	gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$1.so" "${@:2}"
}
cc jni_util "$here/jni_util.c"
cc utils_jni "$here/utils_jni.c"
cc xl_stat "$here/xl_empty.c"
cc vip_channel "$here/xl_empty.c"
cc xl_thunder_sdk "$here/xl_empty.c"
cc xl_thunder_iface "$here/xl_thunder_iface.c" -lcurl -lpthread
