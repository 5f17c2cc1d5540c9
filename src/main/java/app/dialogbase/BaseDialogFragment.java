package app.dialogbase;

import dialoglistener.BaseDialogListener;

/**
 * ダイアログのリスナーの基底クラス
 */
public abstract class BaseDialogFragment extends BaseDialogListener
{
}
