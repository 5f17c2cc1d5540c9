/*
 * Parses a scanner's multipart image reply and saves one JPEG from it. handleResponse reads the
 * boundary and start parameters from the Content-Type header, reports a page start through the
 * ScanJobTask session's listener chain, then walks the body. matchPattern is the byte matcher
 * under scanFor, extractContentId and saveImage, which share one ScanBuffer whose pos, limit and
 * matched carry over from step to step, so they run in a fixed order: start part, SOAP part, image
 * Content-ID, JPEG marker, image bytes. A body that begins with an XML declaration is first read
 * whole into memory and checked for a SOAP fault, and the outcome lands in statusCode, which stays
 * 0 only when savedPath is set.
 */
package app.printer;

import androidx.annotation.Nullable;

import cpb.jp.co.canon.android.cnml.scan.soap.CNMLSoapEnvelopeWSDScanService;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CmsListFragment;
import app.lantedor.CanonDevice;
import app.measurement.data.Record;
import app.units.ClientContext;
import scan.job.ScanJobTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;

/**
 * MIME multipart メッセージからイメージデータを取得するレスポンスクラスです。
 */
public final class MultipartImageResponse extends SoapRequest
{
    /** バイト列読み出し用バッファサイズ */
    private static final int BUF_SIZE = 1024 * 1024;
    /** バイト列取得用バッファサイズ */
    private static final int SCANBUF_SIZE = BUF_SIZE * 2;

    /** Jpeg マーカーのバイト列 */
    private static final byte[] ByteArrayJpeg = { (byte) 0xff, (byte) 0xd8 };

    /** スキャンジョブハンドラー */
    public ScanJobTask session;
    /** バウンダリ文字列 */
    public String boundary;
    /** 開始Content-ID文字列 */
    public String startId;
    /** ジョブID */
    public String jobId;

    /** イメージ保存先ディレクトリ */
    public String saveDir;
    /** イメージファイル保存先 */
    public String savedPath;

    /**
     * バイト列取得クラス
     */
    public static final class ScanBuffer {
        /** 読み込みストリーム */
        public final InputStream input;
        /** 有効バイト数 */
        public int limit = 0;
        /** 探索位置 */
        public int pos = 0;
        /** パターンの一致済みバイト数 */
        public int matched = 0;
        /**
         * コンストラクタ
         *
         * @param input 読み込みストリーム
         */
        public ScanBuffer(final InputStream input) {
            // All three counters start at zero and the caller sets limit after the first read.
            // Each scanning step leaves pos just past what it consumed and limit as the valid byte
            // count of the array it was given, so the next step resumes there.
            this.input = input;
        }
    }

    /**
     * Streamからの解析処理例外用
     */
    public static final class StreamParseException extends Exception {
        /**
         * コンストラクタ
         *
         * @param message 例外メッセージ
         * @param cause 例外の原因
         */
        public StreamParseException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * コンストラクタ
     */
    public MultipartImageResponse(final String url) {
        super(url);
    }

    /**
     * バッファ内でパターンを照合する
     *
     * @param buf 取得済みバイト列
     * @param scanBuf スキャンバッファ
     * @param bPattern 検索バイト列
     * @return バッファ末尾まで照合した場合true、バッファ途中でパターン全体が一致した場合false
     */
    public static boolean matchPattern(final ScanBuffer buf, final byte[] scanBuf, final byte[] bPattern) {
        // Resumes a naive byte search at buf.pos with buf.matched pattern bytes already matched,
        // and saves both back so a match cut off at the end of one chunk can continue in the next.
        // Example with pattern "ab": over "xab" the match completes exactly at limit 3, giving
        // true with matched 2; over "abx" it stops at pos 2 with matched 2 and returns false; over
        // "xa" it returns true with matched 1.
        int pos = buf.pos;
        int i = buf.matched;
        int patternLength = bPattern.length;
        while (pos < buf.limit && i < patternLength) {
            if (scanBuf[pos] == bPattern[i]) {
                ++pos;
                ++i;
            } else {
                // On a mismatch the search restarts one byte after where the current partial match
                // began, so overlapping candidates are not skipped.
                pos = pos - i + 1;
                i = 0;
            }
        }
        buf.pos = pos;
        buf.matched = i;
        // True means the buffer is used up, and that includes a full match ending exactly at
        // limit; callers tell that case apart by comparing matched with the pattern length.
        return pos == buf.limit;
    }

    /**
     * 目的のバイト列が発見されるまで、読み出しを繰り返す
     *
     * @param buf 取得済みバイト列
     * @param scanBuf スキャンバッファ
     * @param bPattern 検索バイト列
     * @return 発見した場合0、発見できない場合やエラーの場合33829120
     */
    public static int scanFor(final ScanBuffer buf, final byte[] scanBuf, final byte[] bPattern) {
        try {
            // On success buf.pos is left just past the pattern. availSize keeps the byte count of
            // the current chunk without any carried prefix, so the loop ends when a read returns
            // -1 at end of stream.
            int availSize = buf.limit; //読み出しB数
            int searchLen = bPattern.length;
            // Any partial match left from an earlier search is dropped, so the search starts fresh
            // at buf.pos.
            buf.matched = 0;
            // Holds the carried prefix followed by the limit valid bytes of scanBuf, so it is
            // sized to fit both, and never smaller than SCANBUF_SIZE.
            byte[] extendedBuf = new byte[Math.max(SCANBUF_SIZE, scanBuf.length + searchLen)];
            while (availSize > 0) {
                int carried = buf.matched;
                if (carried > 0) {
                    // A partial match at the end of the last chunk is rebuilt by copying those
                    // matched pattern bytes in front of the new chunk. They equal the bytes that
                    // ended the last chunk, so matching continues as if the two chunks were
                    // joined.
                    System.arraycopy(bPattern, 0, extendedBuf, 0, carried);
                    System.arraycopy(scanBuf, 0, extendedBuf, buf.matched, buf.limit);
                    // limit now counts the prefix too; it is set back to availSize once the
                    // pattern is found.
                    buf.limit += buf.matched;
                } else {
                    System.arraycopy(scanBuf, 0, extendedBuf, 0, buf.limit);
                }

                /* パターンチェック */
                if (!matchPattern(buf, extendedBuf, bPattern)) {
                    if (buf.matched == searchLen) {
                        /* 一致 */
                        buf.matched = 0;
                        // Converts pos from extendedBuf to scanBuf positions, since the next step
                        // copies scanBuf to offset 0 again. Example: with 3 bytes carried and a
                        // 5-byte pattern matched, extended pos 5 becomes scanBuf pos 2.
                        buf.pos -= carried;
                        buf.limit = availSize;
                        return 0;
                    }
                    continue;
                }

                /* 読み出し */
                int matched = buf.matched;
                InputStream readStream = buf.input;
                if (matched == 0) {
                    // Nothing matched at the chunk end, so a fresh chunk is read and searched from
                    // its start; a -1 from read ends the loop with the not-found code.
                    availSize = readStream.read(scanBuf);
                    buf.limit = availSize;
                    buf.pos = 0;
                    buf.matched = 0;
                } else if (matched > 0 && matched < searchLen) {
                    availSize = readStream.read(scanBuf);
                    buf.limit = availSize;
                    // On the next pass the carried prefix fills extendedBuf from 0 up to matched,
                    // so the search resumes right after it with the matched count kept.
                    buf.pos = buf.matched;
                } else if (matched == searchLen) {
                    try {
                        // The pattern ended exactly at the last byte of the chunk, so the next
                        // step starts at position 0 of a freshly read chunk. A failure of this
                        // read is only logged, and the match is still reported.
                        buf.limit = readStream.read(scanBuf);
                        buf.pos = 0;
                        buf.matched = 0;
                    } catch (NullPointerException | IOException ex) {
                        CNMLACmnLog.out(ex);
                    }
                    return 0;
                }
            }
            return 33829120;
        } catch (NullPointerException | IOException ex) {
            CNMLACmnLog.out(ex);
            return 33829120;
        }
    }

    @Override
    public final void prepareRequest() {
        super.prepareRequest();
        if ((connection != null)) {
            // Connect and read timeouts are 20000 ms (20 s) each.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
        }
    }

    @Override
    public final void handleResponse(
        @Nullable final InputStream stream,
        final int httpStatus)
    {
        CNMLACmnLog.outObjectInfo(3, this,
                "analyzeResponseData", "statusCode = " + httpStatus);

        // A failure already recorded for this request is kept as is, and the body is not parsed.
        if (this.statusCode != 0) {
            return;
        }

        // パラメータチェック
        if (stream == null) {
            // With no body every later stage is skipped, since each one runs only while statusCode
            // is 0.
            this.statusCode = 1;
        }

        // HTTPレスポンスからboundaryを取得
        if (this.statusCode == 0) {
            boolean isBadRes = false;
            String boundary = null;
            String startId = null;
            if (connection == null) {
                isBadRes = true;
            } else {
                try {
                    String responseHeaderKey = "Content-Type";
                    Map<String, List<String>> headerFields = connection.getHeaderFields();
                    List<String> contentTypes = null;

                    Set<String> keys = headerFields.keySet();
                    // The header name is matched case-insensitively, null keys are skipped, and
                    // only the first matching key is used.
                    for (String key : keys) {
                        if (key != null && key.compareToIgnoreCase(responseHeaderKey) == 0) {
                            contentTypes = headerFields.get(key);
                            break;
                        }
                    }
                    if (contentTypes != null) {
                        for (int i = 0; i < contentTypes.size(); i++) {
                            // Example: multipart/related; boundary="uuid:b1"; start="<s1>" splits
                            // into three parts. Each part splits at its first "=" only, so a value
                            // containing "=" stays whole, and quotes are stripped, giving boundary
                            // uuid:b1 and start <s1>. A part without "=" leaves value null.
                            String[] keyValues = contentTypes.get(i).split("; *");
                            for (String kv : keyValues) {
                                // key="value"形式
                                // firstElementにキー名称、lastElementに値がセットされる
                                String[] vector = kv.split("=", 2);

                                String key = vector[0];
                                String value = null;
                                if (vector.length >= 2) {
                                    value = vector[1].replaceAll("\"", "");
                                }

                                if (key.equals("boundary")) {
                                    boundary = value;
                                } else if (key.equals("start")) {
                                    startId = value;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    isBadRes = true;
                }
            }
            // Fields are only overwritten when the header supplied a value, so a missing parameter
            // keeps whatever the field already held.
            if (boundary != null) {
                this.boundary = boundary;
            }
            if (startId != null) {
                this.startId = startId;
                // ページ開始を通知
                ScanJobTask session = this.session;
                if (session != null) {
                    // The session page counter advances only when the header carries a start
                    // parameter, and before any body parsing, so it counts announced parts rather
                    // than saved images.
                    int pageNumber = session.pageNumber + 1;
                    session.pageNumber = pageNumber;
                    int result = this.statusCode;
                    if (result == 0) {
                        session.pagePending = true;
                    }
                    ScanJobTask.ScanJobListener listener = session.listener;
                    if (listener != null) {
                        ClientContext wsdService = ((Record) listener).context;
                        if (wsdService != null) {
                            CNMLACmnLog.outObjectInfo(2, wsdService, "wsdServiceStartPageNotify",
                                    "Start Page. result = " + result + ", pageNumber = " + pageNumber);
                            int scanResult = wsdService.errorResult;
                            // An error already stored in errorResult takes precedence; only when
                            // it is 0 is this response's status converted.
                            if (scanResult == 0) {
                                scanResult = ClientContext.convertResult(result);
                            }
                            // With hasPageOverride, the number reported is wsdService's own
                            // counter instead of the session's.
                            if (wsdService.hasPageOverride) {
                                pageNumber = wsdService.pageOverride + 1;
                                wsdService.pageOverride = pageNumber;
                            }
                            CanonDevice scanService = wsdService.device;
                            if (scanService != null) {
                                CNMLACmnLog.outObjectInfo(2, scanService, "scanServiceStartPageNotify",
                                        "result = " + scanResult + " pageNumber = " + pageNumber);
                                CmsListFragment pageListener = scanService.scanFragment;
                                if (pageListener != null) {
                                    ((CanonDevice.ScanUiListener) pageListener).onStartPage(pageNumber, scanResult);
                                }
                            }
                            // Progress 0 is reported only when the page starts without error.
                            if (scanResult == 0) {
                                wsdService.notifyProgress(0);
                            }
                        }
                    }
                }
            }
            // A header read failure is recorded only after the page start notice, which, if sent,
            // carried a result of 0.
            if (isBadRes) {
                this.statusCode = 33829120;
            }
        }

        // 戻りデータ解析
        if (this.statusCode == 0) {
            int result = 0;
            InputStream readStream = stream;
            if (readStream != null) {
                try {
                    //外部バッファ作成
                    ScanBuffer buf = new ScanBuffer(readStream);
                    // One BUF_SIZE chunk (1 MiB) is read first; it decides whether the body is a
                    // SOAP XML reply or multipart data.
                    byte[] scanBuf = new byte[BUF_SIZE];

                    int availSize = readStream.read(scanBuf);
                    buf.limit = availSize;
                    // An empty body (read returns -1) parses nothing and leaves result 0, so the
                    // outcome falls to the savedPath check at the end.
                    if (availSize >= 0) {
                        boolean isXml = SoapRequest.isXmlDeclaration(scanBuf);

                        byte[] bufForParse = null;
                        // XML/SOAP内のエラーレスポンス
                        String statusForSoapError = null;

                        // An XML reply is collected whole into memory, the first chunk plus every
                        // later read until -1, so later scans search one array that covers the
                        // entire body.
                        if (isXml) {
                            ByteArrayOutputStream tempOutputStream = null;
                            try {
                                // 分割対応
                                tempOutputStream = new ByteArrayOutputStream();
                                tempOutputStream.write(scanBuf, 0, availSize);
                                byte[] tempBuf = new byte[BUF_SIZE];
                                boolean isError = false;
                                while (true) {

                                    int readLen = -1;
                                    try {
                                        readLen = readStream.read(tempBuf);
                                        if (readLen >= 0) {
                                            tempOutputStream.write(tempBuf, 0, readLen);
                                        }
                                    } catch (IOException e) {
                                        CNMLACmnLog.out(e);
                                        readLen = -1;
                                        isError = true;
                                    }

                                    if (readLen < 0) {
                                        break;
                                    }
                                }
                                // A read failure drops the collected data; parsing then falls back
                                // to scanBuf, which holds only the first chunk.
                                if (isError) {
                                    bufForParse = null;
                                } else {
                                    bufForParse = tempOutputStream.toByteArray();
                                    // limit now spans the whole body while pos is still 0, so the
                                    // scans start at its first byte.
                                    buf.limit = bufForParse.length;
                                    String strFromXml = new String(bufForParse, "UTF-8");
                                    CNMLSoapEnvelopeWSDScanService wsdScanSerivce = new CNMLSoapEnvelopeWSDScanService();
                                    statusForSoapError = wsdScanSerivce.faultResponseWithSoapMessage(strFromXml);
                                }
                            } catch (UnsupportedEncodingException ex) {
                                CNMLACmnLog.out(ex);
                            } finally {
                                if (tempOutputStream != null) {
                                    try {
                                        tempOutputStream.close();
                                    } catch (IOException e) {
                                        CNMLACmnLog.out((Exception) e);
                                    }
                                }
                            }
                        }

                        // A SOAP fault ending in ClientErrorJobIdNotFound or
                        // ClientErrorNoImagesAvailable gets its own result code. Any other fault
                        // gets the general error code, and no image is parsed.
                        if (statusForSoapError != null && statusForSoapError.length() > 0) {
                            if (statusForSoapError.endsWith(":ClientErrorJobIdNotFound")
                                || statusForSoapError.endsWith(":ClientErrorNoImagesAvailable")) {
                                result = 33817345;
                            } else {
                                result = 33829120;
                            }
                        } else {
                            // Content-ID を取得
                            byte[] reqContentId = ("Content-ID: " + this.startId + "\r\n\r\n").getBytes("UTF-8");
                            // Every step passes the same array it started with, because buf.pos
                            // and buf.limit refer to positions in that array.
                            if (bufForParse == null) {
                                result = scanFor(buf, scanBuf, reqContentId);
                            } else {
                                result = scanFor(buf, bufForParse, reqContentId);
                            }
                            if (result == 0) {
                                String id;
                                if (bufForParse == null) {
                                    // Reads the SOAP body up to the next boundary and takes the
                                    // image part's Content-ID from it. A null ID ends parsing with
                                    // result still 0, leaving the outcome to the savedPath check.
                                    id = extractContentId(buf, scanBuf);
                                } else {
                                    id = extractContentId(buf, bufForParse);
                                }
                                if (id != null) {
                                    // The bare ID is wrapped in angle brackets to match the image
                                    // part's header line, e.g. abc becomes Content-ID: <abc>.
                                    id = "Content-ID: <" + id + ">";
                                    byte[] targetContentId = id.getBytes("UTF-8");
                                    if (bufForParse == null) {
                                        result = scanFor(buf, scanBuf, targetContentId);
                                    } else {
                                        result = scanFor(buf, bufForParse, targetContentId);
                                    }
                                    if (result == 0) {
                                        // Jpeg Marker を確認
                                        byte[] scannedJpeg = ByteArrayJpeg;
                                        if (bufForParse == null) {
                                            // scanFor leaves pos just after the two marker bytes
                                            // FF D8, which is why saveImage writes the marker
                                            // itself before copying the rest.
                                            result = scanFor(buf, scanBuf, scannedJpeg);
                                        } else {
                                            result = scanFor(buf, bufForParse, scannedJpeg);
                                        }
                                        if (result == 0) {
                                            if (bufForParse == null) {
                                                saveImage(buf, scanBuf);
                                            } else {
                                                saveImage(buf, bufForParse);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (StreamParseException e) {
                    CNMLACmnLog.out(e);
                    // A failed file write maps to a code separate from the one for read and parse
                    // failures.
                    result = 33829121;
                } catch (IllegalStateException | IOException | NullPointerException e) {
                    CNMLACmnLog.out(e);
                    result = 33829120;
                } finally {
                    try {
                        // On every path of this branch the stream is closed; a close failure
                        // overrides any earlier result with the error code.
                        readStream.close();
                    } catch (IOException e) {
                        CNMLACmnLog.out((Exception) e);
                        result = 33829120;
                    }
                }
            } else {
                result = 33829120;
            }
            this.statusCode = result;
        }

        // 保存データファイル確認
        if (this.statusCode == 0) {
            // Success also needs a saved file, so a body that parsed without error but produced no
            // image still ends as an error.
            if ((this.savedPath == null)) {
                this.statusCode = 33829120;
            }
        }
    }


    /**
     * 次のバウンダリまでの SOAP 部分から Content-ID 文字列を抽出します
     *
     * @param dstBuf バッファ構造体
     * @param scanBuf 検索するバイト列
     * @return Content-ID文字列
     */
    @Nullable
    public final String extractContentId(final ScanBuffer dstBuf, final byte[] scanBuf) {
        String contentId = null;

        ByteArrayOutputStream boundaryBuf = null;
        try {
            boundaryBuf = new ByteArrayOutputStream();

            // The delimiter between parts includes both CRLFs, so the leading CRLF is not taken as
            // part of the SOAP text.
            byte[] boundaryStr = ("\r\n--" + this.boundary + "\r\n").getBytes("UTF-8");
            int availSize = dstBuf.limit;
            int searchLen = boundaryStr.length;
            dstBuf.matched = 0;
            // partStartPos marks the first byte of the current array not yet copied to
            // boundaryBuf; it starts at pos and is 0 for every later chunk.
            int partStartPos = dstBuf.pos;
            // The scanBuf.length term matters when scanBuf is the whole XML body, which can be
            // larger than SCANBUF_SIZE.
            byte[] extendedBuf = new byte[Math.max(SCANBUF_SIZE, scanBuf.length + searchLen)];

            while (availSize > 0) {
                int carried = dstBuf.matched;
                if (carried > 0) {
                    System.arraycopy(boundaryStr, 0, extendedBuf, 0, carried);
                    System.arraycopy(scanBuf, 0, extendedBuf, dstBuf.matched, dstBuf.limit);
                    dstBuf.limit += dstBuf.matched;
                } else {
                    System.arraycopy(scanBuf, 0, extendedBuf, 0, dstBuf.limit);
                }

                /* パターンチェック */
                if (!matchPattern(dstBuf, extendedBuf, boundaryStr)) {
                    if (dstBuf.matched == searchLen) {
                        /* バウンダリ発見、手前までをバッファに積む */
                        int foundPos = dstBuf.pos;
                        if (foundPos > searchLen) {
                            // Copies the bytes before the delimiter, which spans foundPos -
                            // searchLen to foundPos. If the match was completed from carried
                            // bytes, foundPos equals searchLen and nothing is left to copy.
                            boundaryBuf.write(extendedBuf, partStartPos, foundPos - partStartPos - searchLen);
                        }
                        dstBuf.matched = 0;
                        // Same conversion back to scanBuf positions as in scanFor, so the next
                        // search starts right after the delimiter.
                        dstBuf.pos -= carried;
                        dstBuf.limit = availSize;
                        break;
                    }
                    partStartPos = 0;
                    continue;
                }

                // バッファ末尾まで一致しなかった場合、バッファに積んで次を読み込む
                int matched = dstBuf.matched;
                InputStream readStream = dstBuf.input;
                if (matched == 0) {
                    // With no partial match, the rest of the chunk is SOAP text and is copied
                    // before the next read.
                    int partLen = dstBuf.limit - partStartPos;
                    boundaryBuf.write(extendedBuf, partStartPos, partLen);
                    availSize = readStream.read(scanBuf);
                    dstBuf.limit = availSize;
                    dstBuf.pos = 0;
                    dstBuf.matched = 0;
                } else if (matched > 0 && matched < searchLen) {
                    // The last matched bytes might begin the delimiter, so they are held back. If
                    // the match later fails, they return as the carried prefix at the front of
                    // extendedBuf and are copied then, because partStartPos resets to 0. Example:
                    // limit 100, partStartPos 0 and matched 4 copy 96 bytes.
                    int partLen = dstBuf.limit - partStartPos - matched;
                    if (partLen > 0) {
                        boundaryBuf.write(extendedBuf, partStartPos, partLen);
                    }
                    availSize = readStream.read(scanBuf);
                    dstBuf.limit = availSize;
                    dstBuf.pos = dstBuf.matched;
                } else if (matched == searchLen) {
                    // The delimiter ends exactly at the chunk end, so what precedes it is copied
                    // and the next chunk is read, making pos 0 where the next search begins.
                    int partLen = dstBuf.limit - partStartPos - searchLen;
                    if (partLen > 0) {
                        boundaryBuf.write(extendedBuf, partStartPos, partLen);
                    }
                    dstBuf.limit = readStream.read(scanBuf);
                    dstBuf.pos = 0;
                    dstBuf.matched = 0;
                    break;
                }
                partStartPos = 0;
            }

            // SOAP 部分から Content-ID を取得
            byte[] boundaryBytes = boundaryBuf.toByteArray();

            // An empty SOAP part yields null without calling the parser.
            if (boundaryBytes.length > 0) {
                String strFromSoapBd = new String(boundaryBytes, "UTF-8");
                String startId = null;
                CNMLSoapEnvelopeWSDScanService wsdScanSerivce = new CNMLSoapEnvelopeWSDScanService();
                startId = wsdScanSerivce.retrieveImageResponseWithSoapMessage(this.jobId, strFromSoapBd);
                if (startId != null) {
                    // Keeps the text after the first colon, so cid:abc becomes abc; with no colon,
                    // indexOf gives -1 and the whole string is kept.
                    contentId = startId.substring(startId.indexOf(":") + 1);
                }
            }
        } catch (NullPointerException npe) {
            CNMLACmnLog.out(npe);
        } catch (IOException ex) {
            CNMLACmnLog.out(ex);
        } finally {
            if (boundaryBuf != null) {
                try {
                    boundaryBuf.close();
                } catch (IOException e) {
                    CNMLACmnLog.out((Exception) e);
                }
            }
        }
        return contentId;
    }

    /**
     * Streamの解析をして画像の部分を切り出します。
     *
     * @param dstBuf バッファ構造体
     * @param scanBuf 検索するバイト列
     * @throws StreamParseException Streamからの解析処理例外
     */
    public final void saveImage(final ScanBuffer dstBuf, final byte[] scanBuf)
            throws StreamParseException
    {
        // Jpeg Marker 以降を終端バウンダリまでファイルに書き出す
        String saveDir = this.saveDir;
        // Without a save directory nothing is written and savedPath is left untouched.
        if (saveDir == null) {
            return;
        }

        String savePath = null;
        FileOutputStream tempOutputStream = null;
        boolean isSaved = false;
        try {
            // This is the closing delimiter of the multipart body, ending in two dashes; the image
            // is taken to run from the JPEG marker up to it.
            byte[] boundaryStr = ("\r\n--" + this.boundary + "--").getBytes("UTF-8");
            int availSize = dstBuf.limit;
            int searchLen = boundaryStr.length;
            dstBuf.matched = 0;
            int partStartPos = dstBuf.pos;
            savePath = saveDir + File.separator
                            + CNMLUtil.dateString() + ".jpg";
            savePath = CNMLFileUtil.createEmptyFilePath(savePath);

            File f = new File(savePath);
            // The result of mkdirs is not checked, so a failure to create the directory shows up
            // when the FileOutputStream is opened, as an IOException.
            f.getParentFile().mkdirs();

            tempOutputStream = new FileOutputStream(f);
            byte[] jpegMarker = ByteArrayJpeg;
            // The preceding scanFor consumed the two marker bytes, so they are written here to
            // make the file start with them.
            writeChunk(tempOutputStream, jpegMarker, 0, jpegMarker.length);

            // Sized as in the other scans; the larger term covers a whole XML body passed as
            // scanBuf.
            byte[] extendedBuf = new byte[Math.max(SCANBUF_SIZE, scanBuf.length + searchLen)];
            while (availSize > 0) {
                if (dstBuf.matched > 0) {
                    System.arraycopy(boundaryStr, 0, extendedBuf, 0, dstBuf.matched);
                    System.arraycopy(scanBuf, 0, extendedBuf, dstBuf.matched, dstBuf.limit);
                    dstBuf.limit += dstBuf.matched;
                } else {
                    System.arraycopy(scanBuf, 0, extendedBuf, 0, dstBuf.limit);
                }

                /* パターンチェック */
                if (!matchPattern(dstBuf, extendedBuf, boundaryStr)) {
                    if (dstBuf.matched == searchLen) {
                        /* 終端バウンダリ発見、手前までを書き込む */
                        int foundPos = dstBuf.pos;
                        // Writes the image bytes before the closing delimiter, which spans
                        // foundPos - searchLen to foundPos.
                        if (foundPos > searchLen) {
                            writeChunk(tempOutputStream, extendedBuf, partStartPos, foundPos - partStartPos - searchLen);
                        }
                        isSaved = true;
                        break;
                    }
                    partStartPos = 0;
                    continue;
                }

                // バッファ末尾まで一致しなかった場合、書き込んで次を読み込む
                int matched = dstBuf.matched;
                InputStream readStream = dstBuf.input;
                if (matched == 0) {
                    int partLen = dstBuf.limit - partStartPos;
                    writeChunk(tempOutputStream, extendedBuf, partStartPos, partLen);
                    availSize = readStream.read(scanBuf);
                    dstBuf.limit = availSize;
                    dstBuf.pos = 0;
                    dstBuf.matched = 0;
                } else if (matched > 0 && matched < searchLen) {
                    // Held-back bytes follow the same scheme as in extractContentId: if the match
                    // fails, they are written later from the carried prefix.
                    int partLen = dstBuf.limit - partStartPos - matched;
                    if (partLen > 0) {
                        writeChunk(tempOutputStream, extendedBuf, partStartPos, partLen);
                    }
                    availSize = readStream.read(scanBuf);
                    dstBuf.limit = availSize;
                    dstBuf.pos = dstBuf.matched;
                } else if (matched == searchLen) {
                    int partLen = dstBuf.limit - partStartPos - searchLen;
                    if (partLen > 0) {
                        writeChunk(tempOutputStream, extendedBuf, partStartPos, partLen);
                    }
                    // The closing delimiter ended exactly at the chunk end.
                    isSaved = true;
                    break;
                }
                partStartPos = 0;
            }
        } catch (StreamParseException e) {
            CNMLACmnLog.out(e);
            throw e;
        } catch (NullPointerException npe) {
            CNMLACmnLog.out(npe);
            isSaved = false;
        } catch (IOException e) {
            CNMLACmnLog.out(e);
            isSaved = false;
        } finally {
            if (tempOutputStream != null) {
                try {
                    tempOutputStream.close();
                } catch (IOException e) {
                    CNMLACmnLog.out((Exception) e);
                }
            }
            // A file is kept only if it reached the closing delimiter. If the stream ends first,
            // or a read or write fails, the partial file is deleted and savedPath becomes null.
            if (isSaved) {
                this.savedPath = savePath;
            } else {
                CNMLFileUtil.removeFile(savePath);
                this.savedPath = null;
            }
        }
    }

    /**
     * 分割書き込み
     *
     * @param tempOutputStream 書き込みストリーム
     * @param buf 書き込むバッファ
     * @param offset 書き込み開始インデックス
     * @param len 書き込みバイト数
     * @throws StreamParseException Streamからの解析処理例外
     */
    public static void writeChunk(
            final FileOutputStream tempOutputStream,
            final byte[] buf,
            final int offset,
            final int len)
            throws StreamParseException
    {
        try {
            tempOutputStream.write(buf, offset, len);
        } catch (IOException e) {
            // The IOException from the file write is wrapped as StreamParseException so the caller
            // can tell write failures from read failures, which stay plain IOExceptions.
            throw new StreamParseException(e.getMessage(), e);
        }
    }
}
