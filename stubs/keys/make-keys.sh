#!/bin/bash
# Stand-in key material for this project (not the product's): makes, once, the client RSA-2048 pair of the
# ENC stand-in library, its AES keys, the CA and server certificate of the policy-server stand-in, and the
# BKS trust store src/main/assets/obdetor.bks holding that CA. Run from anywhere; existing files are kept
# unless -f is given. Needs openssl, keytool and bcprov-jdk18on in ~/.m2.
set -e
cd "$(dirname "$0")"
[ "$1" = "-f" ] && rm -f client_rsa_private.der client_rsa_public.der header.key storage.key keystore.password \
  server.password ca.key ca.crt server.key server.csr server.crt server.p12 ca.srl ../../src/main/assets/obdetor.bks
BC=$(ls ~/.m2/repository/org/bouncycastle/bcprov-jdk18on/*/bcprov-jdk18on-*.jar | sort -V | tail -1)
if [ ! -f client_rsa_private.der ]; then
  openssl genpkey -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -outform DER -out client_rsa_private.der
  openssl pkey -inform DER -in client_rsa_private.der -pubout -outform DER -out client_rsa_public.der
fi
[ -f header.key ] || openssl rand -out header.key 16
[ -f storage.key ] || openssl rand -out storage.key 16
[ -f keystore.password ] || printf '%s' "$(openssl rand -hex 12)" > keystore.password
[ -f server.password ] || printf '%s' "$(openssl rand -hex 12)" > server.password
if [ ! -f ca.crt ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -keyout ca.key -out ca.crt -days 7300 -sha256 \
    -subj "/CN=Policy Server Stand-in Test CA" \
    -addext "basicConstraints=critical,CA:TRUE" -addext "keyUsage=critical,keyCertSign,cRLSign"
fi
if [ ! -f server.p12 ]; then
  openssl req -newkey rsa:2048 -nodes -keyout server.key -out server.csr -subj "/CN=localhost"
  printf 'basicConstraints=CA:FALSE\nkeyUsage=critical,digitalSignature,keyEncipherment\nextendedKeyUsage=serverAuth\nsubjectAltName=DNS:localhost,IP:127.0.0.1,IP:::1\n' > server.ext
  openssl x509 -req -in server.csr -CA ca.crt -CAkey ca.key -CAcreateserial -out server.crt -days 7300 -sha256 -extfile server.ext
  rm -f server.ext server.csr ca.srl
  openssl pkcs12 -export -inkey server.key -in server.crt -certfile ca.crt -name server \
    -out server.p12 -passout "pass:$(cat server.password)"
fi
BKS=../../src/main/assets/obdetor.bks
if [ ! -f $BKS ]; then
  keytool -importcert -noprompt -alias ca -file ca.crt -keystore $BKS -storetype BKS \
    -storepass "$(cat keystore.password)" -providerclass org.bouncycastle.jce.provider.BouncyCastleProvider -providerpath "$BC"
fi
