package androidx.databinding;

/**
 * The mapper DataBindingUtil looks up by name: it merges the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new jp.co.fenrovex.bsd.ad.pixmaprint.DataBinderMapperImpl());
  }
}
