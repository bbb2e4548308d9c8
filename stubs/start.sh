#!/usr/bin/env bash
# 出版社サイトのスタブを立ててから、それをプロキシにしてプログラムを今のフォルダで起動する
# ウィンドウを閉じるとスタブも止める。先に mvn -B package でjarを作っておくこと
set -eu
top=$(cd "$(dirname "$0")/.." && pwd)
port=18080
java "$top/stubs/PublisherSites.java" "$top/stubs/sites" "$port" &
stub=$!
trap 'kill $stub' EXIT
for i in $(seq 50); do
	(echo > "/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
	sleep 0.2
done
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -jar "$top/target/nbooksgetter-1.0.jar"
