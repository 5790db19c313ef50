// Stand-in for the Tencent X5 (TBS) SDK's load error type (not served); the project's code only passes
// it on.
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceError {
}
