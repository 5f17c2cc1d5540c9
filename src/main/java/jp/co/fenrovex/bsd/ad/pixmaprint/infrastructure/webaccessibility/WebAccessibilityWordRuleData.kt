package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.webaccessibility

import androidx.annotation.Keep

/**
 * ワード単位のアクセシビリティルールデータ
 * (ドメイン, キーワード一覧) のペアを管理する
 */
@Keep
data class WebAccessibilityWordRuleData(
    val domain: String,
    val keywords: List<String>
)
