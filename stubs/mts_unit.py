#!/usr/bin/env python3
"""A stand-in for the test unit (its platform plus its traffic test engine), not the device.

It lets the Java task executor of this repo run against something on this machine. One process
serves HTTP/JSON on port 27080 of each ADDRESS given; each address is one test engine with its
own MAC. Nothing is sent on any wire: an engine's receive counts are computed from what the
engine its stream filter names (itself included) was configured to send while its traffic was on.

Usage: python3 stubs/mts_unit.py [--model M] [--phy N] ADDRESS...
"""
import argparse
import json
import re
import socket
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

PORT = 27080
lock = threading.Lock()
engines = {}  # address -> {test id -> test}
macs = {}  # address -> MAC
args = None


def mac_of(address):
    octets = socket.inet_aton(socket.gethostbyname(address))
    return "02:00:" + ":".join("%02x" % b for b in octets)


class Fail(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status


def get_test(addr, tid):
    if tid not in engines[addr]:
        raise Fail(404, "unknown test " + tid)
    return engines[addr][tid]


def seconds_on(test):
    running = time.monotonic() - test["since"] if test["since"] is not None else 0.0
    return test["on"] + running


def sender(tid, n, cfg):
    """The stream n config, and its test, of the engine that cfg's filter names."""
    ip = (cfg.get("l3ipv4_filter") or {}).get("source_ip")
    mac = ((cfg.get("l2_filter") or {}).get("source_mac") or "").lower()
    for addr, tests in engines.items():
        test = tests.get(tid) or next((t for t in tests.values() if n in t["streams"]), None)
        stream = test["streams"].get(n) if test else None
        if stream is None:
            continue
        if ip and (stream.get("l3ipv4") or {}).get("source_ip") == ip:
            return test, stream
        if not ip and macs[addr] == mac:
            return test, stream
    return None, None


def rx_results(tid, n, cfg):
    test, stream = sender(tid, n, cfg)
    secs = seconds_on(test) if test else 0.0
    bandwidth = (stream or {}).get("bandwidth") or 0
    size = ((stream or {}).get("l2") or {}).get("frame_size") or 0
    frames = int(bandwidth * secs / ((size + 20) * 8))
    if frames == 0:
        return {"frame_count": 0, "byte_count": 0, "l1_mbps_avg": 0, "l2_mbps_avg": 0,
                "frame_size_avg": 0, "lost_packet_count": 0}
    return {"frame_count": frames, "byte_count": frames * size,
            "l1_mbps_avg": bandwidth / 1e6, "l2_mbps_avg": bandwidth * size / (size + 20) / 1e6,
            "frame_size_avg": size, "lost_packet_count": 0}


def answer(addr, method, path, body):
    if method == "GET" and path == "/data/platform:system":
        return {"model": args.model}
    if method == "GET" and path == "/data/offload-controller:phy":
        return {"phy_id": args.phy}
    m = re.fullmatch(r"/data/platform:applications/application=([^/]+)", path)
    if method == "PUT" and m:
        print("  application %s: %s" % (m.group(1), json.dumps(body)), flush=True)
        return {}
    if method == "GET" and path == "/data/testengine:stats":
        return {"mac_address": macs[addr], "ip_address": addr,
                "subnet_mask": "255.255.255.0", "default_gateway": "0.0.0.0"}
    m = re.fullmatch(r"/data/testengine:tests/test=([^/]+)(/traffic|/loop)?", path)
    if m and m.group(2) is None and method == "PUT":
        engines[addr][m.group(1)] = {"conf": body, "streams": {}, "on": 0.0, "since": None,
                                     "loop": "OFF"}
        return {}
    if m and m.group(2) is None and method == "DELETE":
        get_test(addr, m.group(1))
        del engines[addr][m.group(1)]
        return {}
    if m and m.group(2) == "/traffic" and method == "PUT":
        test = get_test(addr, m.group(1))
        if body.get("traffic") == "ON" and test["since"] is None:
            test["since"] = time.monotonic()
        elif body.get("traffic") == "OFF" and test["since"] is not None:
            test["on"], test["since"] = seconds_on(test), None
        return {}
    if m and m.group(2) == "/loop" and method == "PUT":
        get_test(addr, m.group(1))["loop"] = body.get("loop")
        return {}
    m = re.fullmatch(r"/data/testengine:streams/test=([^/]+)/stream=(\d+)/(configs|rx-results)",
                     path)
    if m:
        tid, n, what = m.group(1), int(m.group(2)), m.group(3)
        test = get_test(addr, tid)
        if what == "configs" and method == "PUT":
            if n >= (test["conf"].get("stream_count") or 0):
                raise Fail(404, "unknown stream %d of test %s" % (n, tid))
            test["streams"][n] = body.get("stream") or {}
            return {}
        if what == "rx-results" and method == "GET":
            if n not in test["streams"]:
                raise Fail(404, "unknown stream %d of test %s" % (n, tid))
            return rx_results(tid, n, test["streams"][n])
    raise Fail(404, "unknown path " + path)


class Handler(BaseHTTPRequestHandler):
    def handle_any(self):
        path = unquote(self.path)
        try:
            body = {}
            if self.command == "PUT":
                raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
                try:
                    body = json.loads(raw or b"{}")
                except ValueError as e:
                    raise Fail(400, "bad JSON: %s" % e)
                if not isinstance(body, dict):
                    raise Fail(400, "bad JSON: not an object")
            with lock:
                status, reply = 200, answer(self.server.addr, self.command, path, body)
        except Fail as e:
            status, reply = e.status, {"errors": {"error": [{"error-message": str(e)}]}}
        data = json.dumps(reply).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)
        print("%s %s %s %d" % (self.server.addr, self.command, path, status), flush=True)

    do_GET = do_PUT = do_DELETE = handle_any

    def log_message(self, *_):
        pass


def main():
    global args
    parser = argparse.ArgumentParser(description="Stand-in for the test unit (not the device).")
    parser.add_argument("--model", default="DUO")
    parser.add_argument("--phy", type=int, default=1)
    parser.add_argument("addresses", metavar="ADDRESS", nargs="+")
    args = parser.parse_args()
    threads = []
    for addr in args.addresses:
        engines[addr], macs[addr] = {}, mac_of(addr)
        server = ThreadingHTTPServer((addr, PORT), Handler)
        server.addr = addr
        threads.append(threading.Thread(target=server.serve_forever, daemon=True))
        threads[-1].start()
        print("engine %s:%d mac %s" % (addr, PORT, macs[addr]), flush=True)
    try:
        for t in threads:
            t.join()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
