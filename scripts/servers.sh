#!/usr/bin/env bash
# Starts (or stops) the servers that the project uses, on this machine, from Debian's packages
# redis-server and zookeeper:
#   - a Redis cluster of three masters on 127.0.0.1:7000-7002 (password as in redis.properties)
#   - ZooKeeper standalone on 127.0.0.1:2181
# Usage: scripts/servers.sh start|stop   (start may be run again: what already runs is kept)
set -euo pipefail

REDIS_AUTH=tango-redis-pass
REDIS_PORTS="7000 7001 7002"
DIR=/tmp/tango-servers
ZK=/usr/share/zookeeper/bin/zkServer.sh
export JVMFLAGS="-Dzookeeper.admin.enableServer=false"

redis() { redis-cli -p "$1" -a "$REDIS_AUTH" --no-auth-warning "${@:2}"; }

start() {
    for port in $REDIS_PORTS; do
        if ! redis "$port" ping >/dev/null 2>&1; then
            mkdir -p "$DIR/redis-$port"
            rm -f "$DIR/redis-$port/nodes.conf"
            redis-server --port "$port" --bind 127.0.0.1 --daemonize yes \
                --dir "$DIR/redis-$port" --logfile "$DIR/redis-$port/redis.log" \
                --cluster-enabled yes --cluster-config-file nodes.conf \
                --requirepass "$REDIS_AUTH" --save '' --appendonly no \
                --rename-command COMMAND ''
        fi
    done
    for port in $REDIS_PORTS; do
        until redis "$port" ping >/dev/null 2>&1; do sleep 0.2; done
    done
    if ! redis 7000 cluster info | grep -q 'cluster_state:ok'; then
        nodes=""
        for port in $REDIS_PORTS; do nodes="$nodes 127.0.0.1:$port"; done
        redis-cli -a "$REDIS_AUTH" --no-auth-warning --cluster create $nodes --cluster-replicas 0 --cluster-yes >/dev/null
        for port in $REDIS_PORTS; do
            until redis "$port" cluster info | grep -q 'cluster_state:ok'; do sleep 0.5; done
        done
    fi
    echo "Redis cluster: ok on 127.0.0.1:7000-7002"

    if ! echo ruok | timeout 2 bash -c 'exec 3<>/dev/tcp/127.0.0.1/2181; cat >&3; cat <&3' 2>/dev/null | grep -q imok; then
        mkdir -p /var/log/zookeeper
        "$ZK" start >/dev/null 2>&1 || true
    fi
    for _ in $(seq 1 60); do
        if "$ZK" status >/dev/null 2>&1; then
            echo "ZooKeeper: ok on 127.0.0.1:2181"
            return 0
        fi
        sleep 1
    done
    echo "ZooKeeper did not start" >&2
    return 1
}

stop() {
    for port in $REDIS_PORTS; do
        redis "$port" shutdown nosave >/dev/null 2>&1 || true
    done
    "$ZK" stop >/dev/null 2>&1 || true
    rm -rf "$DIR"
    echo "stopped"
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
